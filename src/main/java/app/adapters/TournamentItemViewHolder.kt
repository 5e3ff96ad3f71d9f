/*
 * Holds the views of one tournament list row, looking each up once by id when the holder is built
 * so that binding code can reuse them.
 */
package app.adapters

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.lorvebex.android.R

class TournamentItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    /**
     * Every lookup is nullable, so a layout without one of these ids gives null here instead of
     * failing, and callers must check.
     */
    val startDateText: TextView? = v.findViewById(R.id.date)
    val endDateText: TextView? = v.findViewById(R.id.date_end)
    val topText: TextView? = v.findViewById(R.id.top_text)
    val approvalText: TextView? = v.findViewById(R.id.approval)
    private val bottomText: TextView? = v.findViewById(R.id.bottom_text)
    private val spareTextOne: TextView? = null
    private val spareTextTwo: TextView? = null
    val iconView: SimpleDraweeView? = v.findViewById(R.id.icon)
    val button: Button? = v.findViewById(R.id.button)
}
