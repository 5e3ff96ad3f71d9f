/*
 * Lists species names in a spinner, optionally preceded by a prompt row. The constructor copies
 * the given list, or starts empty for null, and can insert a null at index zero. getItem turns
 * that null into the localized prompt and any other entry into its name, and both view methods
 * display that text. indexOfSpecie maps a name back to a position for preselection.
 */
package app.adapters2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lorvebex.android.R
import com.lorvebex.android.model.Specie

class SpecieSpinnerAdapter @JvmOverloads constructor(
    private val activity: Activity,
    specieList: List<Specie?>?,
    withPlaceholder: Boolean = true
) : BaseAdapter() {

    private var species: MutableList<Specie?> = mutableListOf()

    init {
        if (specieList != null) {
            // Copying into a new mutable list lets the placeholder be inserted without changing
            // the caller's list.
            species = specieList.toMutableList()
        }
        // A null entry at the top stands for the "choose species" prompt
        if (withPlaceholder) {
            this.species.add(0, null)
        }
    }

    override fun getItem(position: Int): String? {
        // Only a null at position 0 is the prompt; a null elsewhere yields a null name.
        return if (position == 0 && species[position] == null) {
            activity.getString(R.string.setup_tournament_category_choose_species)
        } else {
            val item = species.getOrNull(position)
            item?.name
        }
    }

    fun indexOfSpecie(name: String?): Int {
        var index = -1
        for ((i, specie) in this.species.withIndex()) {
            if (specie?.name == name) {
                index = i
                break
            }
        }

        // A name that is not found falls back to 0, which is the prompt row when a placeholder was
        // added; for example, searching for a name absent from the list selects position 0.
        return if (index >= 0) index else 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        if("${view?.tag}" != "NON_DROPDOWN") {
            view = activity.layoutInflater.inflate(
                R.layout.list_item_spinner_species,
                parent,
                false
            )
            view?.tag = "NON_DROPDOWN"
        }

        val textview = view?.findViewById<TextView>(android.R.id.text1)
        textview?.text = getItem(position)

        return view!!
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view = convertView
        if("${view?.tag}" != "DROPDOWN") {
            view = activity.layoutInflater.inflate(
                R.layout.list_item_spinner_division_dropdown,
                parent,
                false
            )
            view?.tag = "DROPDOWN"
        }

        val textview = view?.findViewById<TextView>(android.R.id.text1)
        textview?.text = getItem(position)

        return view!!
    }

    override fun getCount(): Int {
        return species.size
    }
}
