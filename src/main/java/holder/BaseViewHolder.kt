package holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvebex.android.R

/**
 * A list row. Its progress and text views belong to the footer row of the paged lists, and are
 * null in rows that lack them.
 */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val progressView: View? = itemView.findViewById(R.id.progress_bar)
    val textView: TextView? = itemView.findViewById(android.R.id.text1)
}
