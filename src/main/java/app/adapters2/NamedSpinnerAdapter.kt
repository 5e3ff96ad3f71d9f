/*
 * Adapts a spinner over two parallel lists of arbitrary objects: values are what getItem returns
 * for a position, and names are rendered as text. The text comes through string interpolation, so
 * each name shows as its toString, and a null name shows as "null". Closed and drop-down rows use
 * separate layouts, told apart by a string tag so recycled views return only to the method that
 * made them.
 */
package app.adapters2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lorvebex.android.R

class NamedSpinnerAdapter(
    private val activity: Activity,
    mItemValues: List<Any>,
    mItemNames: List<Any>
) : BaseAdapter() {

    private val values = mItemValues

    private val names = mItemNames

    private fun getItemName(position: Int): Any? {
        return names[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        // Reuse only a view that this method tagged; otherwise inflate the closed-spinner layout.
        if (view == null || view.tag.toString() != "NON_DROPDOWN") {
            view = activity.layoutInflater.inflate(
                R.layout.list_item_spinner_division,
                parent,
                false
            )
            view!!.tag = "NON_DROPDOWN"
        }

        val textview = view.findViewById<TextView>(android.R.id.text1)
        textview?.text = "${getItemName(position)}"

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
        textview?.text = "${getItemName(position)}"

        return view
    }

    override fun getCount(): Int {
        // Row count follows values, so names needs at least as many entries.
        return values.size
    }

    override fun getItem(position: Int): Any? {
        return values[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
