/*
 * Holds an optional description TextView, found by the desc id, for an entry row.
 */
package app.adapters

import android.view.View
import android.widget.TextView
import com.lorvebex.android.R
import holder.EntryViewHolder

class DescriptionViewHolder (view: View): EntryViewHolder (view){
    internal val description: TextView? = view.findViewById(R.id.desc)
}
