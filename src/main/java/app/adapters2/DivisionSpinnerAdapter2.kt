/*
 * Feeds a spinner from two parallel lists: items holds the values that callers look up by position
 * or search, while itemNames supplies the text shown in each row. The closed spinner and its
 * drop-down inflate different layouts. Each inflated view is tagged with a string naming its kind,
 * so a recycled view is reused only by the method that built it.
 */
package app.adapters2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lorvebex.android.R

class DivisionSpinnerAdapter2(
    private val activity: Activity,
    private var items: List<String>,
    private val itemNames: List<String>
) : BaseAdapter() {

    override fun getItem(position: Int): String? {
        return items[position]
    }

    fun getItemName(position: Int): String? {
        return itemNames[position]
    }

    fun indexOfItem(item: String?): Int {
        return items.indexOf(item)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        // A recycled view tagged for the other layout is discarded and a fresh one inflated; a
        // missing tag reads as "null" here and also fails the match.
        if (view == null || view.tag.toString() != "NON_DROPDOWN") {
            view = activity.layoutInflater.inflate(
                R.layout.list_item_spinner_division,
                parent,
                false
            )
            view!!.tag = "NON_DROPDOWN"
        }

        val textview = view.findViewById<TextView>(android.R.id.text1)
        textview?.text = getItemName(position)

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        if (view == null || view.tag.toString() != "DROPDOWN") {
            view = activity.layoutInflater.inflate(
                R.layout.list_item_spinner_division_dropdown,
                parent,
                false
            )
            view!!.tag = "DROPDOWN"
        }

        val textview = view.findViewById<TextView>(android.R.id.text1)
        textview?.text = getItemName(position)

        return view
    }

    override fun getCount(): Int {
        // The count comes from items, so itemNames must hold at least as many entries or
        // getItemName throws.
        return items.size
    }
}
