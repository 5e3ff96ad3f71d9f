/*
 * Drives a setup step where the user defines a tournament's categories. A checkbox toggles a
 * "Largest" category. A "Stringer" category is built from a quantity input and a species spinner.
 * populateFields loads the tournament from loadingState, fills the spinner and restores any saved
 * categories; spinner events then rebuild the stringer category and re-run updateStepState.
 * saveCategories writes the non-null Largest and Stringer categories back to the tournament and to
 * loadingState, both when a valid step is left and on onStop.
 */
package tournament.setup

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import app.adapters2.SpecieSpinnerAdapter
import app.model.BaseFlags
import app.screens.ScreenType
import com.lorvebex.android.R
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Specie
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.ToolbarHelper

class TournamentCategoriesFragment : StepperFragment(),
                                     AdapterView.OnItemClickListener,
                                     AdapterView.OnItemSelectedListener {

    /**
     * These inclusive bounds (1..100) for the stringer quantity are shared by validateQuantity,
     * updateStringerCategory, createStringerCategory and isFormValid.
     */
    private val minQuantity = 1
    private val maxQuantity = 100

    /**
     * Stays null until populateFields restores a stringer category, or until the input holds a
     * quantity in range and a species past spinner position 0 is picked.
     */
    private var stringerCategory: Category? = null
    private var largestCategory: Category? = null
    private var species: Array<Specie>? = null
    private var categories: List<Category> = ArrayList()

    private var largestLabel: TextView? = null
    private var largestContainer: RelativeLayout? = null
    private var separator: View? = null
    private var specieSpinner: Spinner? = null
    /**
     * Assigned in onCreateView; populateFields reads it, so any earlier call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var addLargestCheckbox: CheckBox

    /**
     * One required field, matching the single-slot array created in initValidity.
     */
    override fun getRequiredFieldCount(): Int = 1

    override fun initValidity() {
        validity = BooleanArray(1)
    }

    override fun validateQuantity(value: String?): Boolean {
        // Parses quantityInput's text; text that isn't a number returns false without showing any
        // error.
        val qty = quantityInput?.text?.toString()?.toIntOrNull() ?: return false

        return if (qty in minQuantity..maxQuantity) {
            true
        } else {
            // Only an out-of-range number such as 0 or 150 reaches here and shows the message
            // formatted with bounds 1 and 100.
            val message = String.format(getString(R.string.error_category_stringer),
                                        minQuantity,
                                        maxQuantity)
            ToolbarHelper.showError(message, errorLayout, null)
            false
        }
    }

    override fun onLeave(adapterPosition: Int): Boolean {
        // Categories are saved only when updateStepState reports the step valid; the returned flag
        // is that same result.
        val isValid = updateStepState()
        if (isValid) {
            saveCategories()
        }
        return isValid
    }

    override fun getLayoutId(): Int = R.layout.fragment_setup_bracket_categories

    override fun bindViews(baseFlags: BaseFlags?) {
        super.bindViews(baseFlags)
        separator = requireView().findViewById(R.id.separator2)

        specieSpinner = requireView().findViewById<View>(R.id.spinner2) as Spinner
        // The fragment is its own listener, so selections on this spinner arrive in onItemSelected
        // with parent.id equal to spinner2.
        specieSpinner?.onItemSelectedListener = this
        populateFields()
    }

    override fun getName(): String = "TournamentCategoriesFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)!!
        largestLabel = v.findViewById(R.id.largest_label)
        largestContainer = v.findViewById(R.id.largest_container)
        addLargestCheckbox = v.findViewById(R.id.add_largest_checkbox)
        return v
    }

    override fun onItemClick(parent: AdapterView<*>?,
                             view: View?,
                             position: Int,
                             id: Long) {

        updateStepState()
    }

    override fun onItemSelected(parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long) {

        if (parent == null) {
            return
        }

        // Only the species spinner rebuilds the stringer category; any other AdapterView just
        // re-evaluates the step.
        if (parent.id == R.id.spinner2) {

            updateStringerCategory()
        }

        updateStepState()
    }

    override fun onNothingSelected(arg0: AdapterView<*>?) {
    }

    override fun onStop() {
        super.onStop()

        // Saves on every stop, whether or not the step is valid, unless saveCategories returns
        // early.
        saveCategories()
    }

    private fun updateStringerCategory() {
        val quantity = quantityInput?.text?.toString()?.toIntOrNull() ?: 0

        // Equivalent to quantity outside 1..100, so for example 0 or 101 returns here.
        if (quantity <= minQuantity - 1 || quantity >= maxQuantity + 1) {
            return
        }

        // Position 0 counts as no species chosen.
        if (specieSpinner?.selectedItemPosition == 0) {
            return
        }

        // The selected item's string form, with its spaces collapsed, becomes the category's
        // species name.
        val specieName = AppUtils.collapseSpaces("${specieSpinner?.selectedItem}")

        // An existing stringer category is kept and takes the newly picked species; if the
        // quantity is missing or out of range, this returns before updateStepState().
        stringerCategory = stringerCategory?.apply { specie = specieName; species = null; name = getNameByType() }
                ?: createStringerCategory("Stringer", specieName) ?: return

        updateStepState()
    }

    override fun onReload() {
        populateFields()
    }

    private fun populateFields() {
        species = loadingState.species
        tournament = loadingState.newTournament

        val adapter: SpecieSpinnerAdapter = SpecieSpinnerAdapter(requireActivity(),
                                                                 tournament.species)

        specieSpinner?.adapter = adapter

        // The stringer fields are restored only when the tournament already has categories;
        // otherwise the list starts empty.
        if (tournament?.categories?.isNotEmpty() == true) {
            populateStringerField(adapter)

            categories = tournament.categories ?: ArrayList()

        } else {
            categories = ArrayList()
        }

        // The checkbox shows whether a category of type "Largest" was restored. The listener is
        // attached after isChecked is set, so on the first population restoring the state does not
        // build a new category.
        largestCategory = categories.firstOrNull { it.type == "Largest" }
        addLargestCheckbox.isChecked = largestCategory != null

        addLargestCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Checking builds a Largest category for the tournament's first species; with no
                // species nothing is assigned. Neither branch calls updateStepState.
                val specie = tournament.species?.firstOrNull()
                if (specie != null) {
                    largestCategory = Category("Largest",
                                               specie.name).apply {
                        species = arrayListOf(specie.id)
                    }
                }
            } else {
                largestCategory = null
            }
        }

        updateStepState()
    }

    private fun populateStringerField(specieSpinnerAdapter: SpecieSpinnerAdapter) {
        // Takes the first category whose type contains "Stringer"; if there is none,
        // Category.emptyStringer() is used.
        stringerCategory = tournament?.categories
                ?.firstOrNull { it.type?.contains("Stringer") == true }
                ?: Category.emptyStringer()
        quantityInput?.setText(stringerCategory?.quantity?.toString().orEmpty())
        val lastIndexOfSpecie = specieSpinnerAdapter.indexOfSpecie(stringerCategory?.specie)
        // A result of 0 or below is not used, because position 0 means no species.
        if (lastIndexOfSpecie > 0) {
            specieSpinner?.setSelection(lastIndexOfSpecie)
        } else {
            if (stringerCategory?.species?.isNotEmpty() == true) {
                // Otherwise the last species id is mapped back to a name through
                // tournament.species; an id not found there yields a null name for the lookup.
                val specieId = stringerCategory?.species?.last()
                val specie = tournament.species?.firstOrNull { it.id == specieId }
                specieSpinner?.setSelection(specieSpinnerAdapter.indexOfSpecie(specie?.name))
            } else {
                specieSpinner?.setSelection(0)
            }
        }
    }

    private fun saveCategories() {
        // Skips the write when skipSave is set, and when there is no tournament to store
        // the categories in.
        if (skipSave) {
            return
        }
        if (tournament == null) {
            return
        }

        // The quantity is re-read at save time; text that can't be parsed stores null.
        stringerCategory?.quantity = quantityInput?.text?.toString()?.toIntOrNull()

        // Largest comes first and Stringer second; nulls are dropped, so the list holds zero to
        // two entries.
        categories = arrayListOf(largestCategory, stringerCategory).filterNotNull().toMutableList()

        tournament.categories = categories

        loadingState.newTournament = tournament
    }

    private fun createStringerCategory(cat: String,
                                       specie: String): Category? {

        var result: Category? = null
        // Returns null for a missing or empty input, or for a quantity outside 1..100. For
        // example, "5" gives Category(cat, specie, 5).
        if (quantityInput != null
                && quantityInput!!.text?.isNotEmpty() == true) {
            val quantity = "${quantityInput?.text}".toInt()
            if (quantity in minQuantity..maxQuantity) {
                result = Category(cat,
                                  specie,
                                  quantity)
            }
        }

        return result
    }

    override fun getPageType(): ScreenType = ScreenType.CategoriesFragment

    override fun isFormValid(): Boolean {
        // True if any category was restored, or if either current category exists.
        val categoriesSelected = categories.isNotEmpty()
                || stringerCategory != null
                || largestCategory != null

        val quantity = quantityInput?.text?.toString()?.toIntOrNull() ?: 0
        val quantityIsValid = quantity in minQuantity..maxQuantity

        val text2 = quantityInput?.text?.toString()
        val specieSelected = specieSpinner?.selectedItemPosition ?: 0

        // All four conditions must hold; for example, quantity "5" with the spinner at position 0
        // gives false.
        return quantityIsValid
                && categoriesSelected
                && !TextUtils.isEmpty(text2)
                && specieSelected > 0
    }

}
