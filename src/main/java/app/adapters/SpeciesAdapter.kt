/*
 * Lists species as tappable text rows with at most one highlighted selection, plus a progress-bar
 * row past the end of the list. The selection lives in two fields. selectedPosition lets
 * bindSpecies reapply the highlight when a row is rebound. selectedView lets onClick reset the
 * previous row's colours directly before it highlights the tapped row and passes that species to
 * the listener.
 */
package app.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.footer.FooterListAdapter
import com.lorvebex.android.R
import com.lorvebex.android.model.Specie
import holder.BaseViewHolder
import holder.SpeciesViewHolder

class SpeciesAdapter(items: List<Specie>, activity: Activity, private val listener: OnSpecieClickListener) : FooterListAdapter(items, activity), View.OnClickListener {

    /**
     * The TextView currently drawn as selected; it stays null until a row is tapped or bound at
     * selectedPosition.
     */
    private var selectedView: View? = null
    /**
     * -1 marks no selection, since no row position equals it.
     */
    private var selectedPosition: Int = -1
    private val whiteColor = ContextCompat.getColor(activity, R.color.white)
    private val aquaColor = ContextCompat.getColor(activity, R.color.aqua)
    private var title: String? = null

    /**
     * interface for item selection callbacks
     */
    interface OnSpecieClickListener {
        fun onSpecieClick(specie: Specie)
    }

    /**
     * The footer text is title, or an empty string while title is null.
     */
    override val noMoreItemsText: String
        get() = title.orEmpty()

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        bindSpecies(holder as SpeciesViewHolder, position)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < (items?.size ?: 0)) 1 else 0
    }

    protected fun bindSpecies(holder: SpeciesViewHolder, position: Int) {
        val specie = items?.get(position) as? Specie ?: return
        // Set the name of this specie
        holder.itemText?.tag = position // this will set the position not on the holder but on its child (the item TextView)
        holder.itemText?.setOnClickListener(this)
        holder.itemText?.text = specie.name
        if (position == selectedPosition) {
            holder.itemText?.setBackgroundResource(R.color.aqua_light_trans)
            holder.itemText?.setTextColor(whiteColor)
            selectedView = holder.itemText
        } else {
            // Unselected rows get the ripple background and aqua text back, undoing any highlight
            // a recycled view still carries.
            holder.itemText?.setBackgroundResource(R.drawable.ripple_list_item)
            holder.itemText?.setTextColor(aquaColor)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeciesViewHolder {
        val view = if (viewType == 0)
            inflater.inflate(R.layout.list_item_submit_to_another_progressbar, parent, false) // same loading layout as Tournament List
        else
            inflater.inflate(R.layout.list_item_species, parent, false)
        return SpeciesViewHolder(view)
    }

    override fun onClick(view: View) {
        // The tag is the position set in bindSpecies; a view without an Int tag is ignored.
        val position = view.tag as? Int
        if (position != null) {
            if (selectedView != null) {
                selectedView?.setBackgroundResource(R.drawable.ripple_list_item)
                (selectedView as? TextView)?.setTextColor(aquaColor)
            }
            selectedView = view
            selectedPosition = position
            selectedView?.setBackgroundResource(R.color.aqua_light_trans)
            if (view is TextView) {
                (selectedView as TextView).setTextColor(whiteColor)
            }
            // The species is reported only after the highlight has moved; a null or non-Specie
            // entry skips the callback.
            val specie = items?.get(position) as? Specie
            if (specie != null) {
                listener.onSpecieClick(specie)
            }
        }
    }

    companion object
}
