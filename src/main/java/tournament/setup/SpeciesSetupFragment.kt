/*
 * Lets the user build the tournament's species list on a setup step: a species is typed into an
 * autocomplete field and added through the add button. Each added name is matched against the
 * loaded species catalogue or becomes a new species. The working list is seeded from the
 * tournament in loadingState and shown in a RecyclerView. It is written back to that tournament on
 * leaving the step or on stop, and categories that no longer match any kept species are pruned.
 * updateStepState tells the stepper listener whether the step is valid, and bracket tournaments
 * hide the add controls once one species exists.
 */
package tournament.setup

import app.adapters.CategoryListeners
import app.adapters.SpecieAdapter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvebex.android.R
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Specie
import com.lorvebex.android.model.TournamentType
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.ToolbarHelper
import com.lorvebex.android.views.CustomErrorEditLayout
import app.base.TextFieldFragment.ErrorClearingWatcher
import app.model.BaseFlags
import app.screens.ScreenType

class SpeciesSetupFragment : StepperFragment(), View.OnClickListener, CategoryListeners.CategoryListener<Specie> {


    private var speciesField: AutoCompleteTextView? = null


    /**
     * Catalogue of known species, which feeds the autocomplete adapter and the name lookup in
     * addSpecie.
     */
    private var allSpecies: Array<Specie>? = null
    /**
     * Working list edited on this step; bindViews starts it empty, and loadSpecies may replace it
     * with a copy of the tournament's species.
     */
    private var species: MutableList<Specie>? = null

    private var addButton: Button? = null

    private var speciesList: RecyclerView? = null
    private var adapter: SpecieAdapter? = null

    /**
     * No required text fields: validity here depends on the species list, not on field contents.
     */
    override fun getRequiredFieldCount(): Int {
        return 0
    }

    override fun initValidity() {
        validity = booleanArrayOf(true)
    }

    override fun getLayoutId(): Int = R.layout.fragment_setup_species


    override fun bindViews(flags: BaseFlags) {
        super.bindViews(flags)
        errorLayout =
                requireView()
                    .findViewById<CustomErrorEditLayout>(R.id.frame1)
        speciesField =
                requireView()
                    .findViewById<AutoCompleteTextView>(R.id.field1)
        speciesField?.let { view ->
            view.addTextChangedListener(ErrorClearingWatcher(view, errorLayout))
        }
        this.speciesField?.setOnEditorActionListener { view, i, keyEvent -> onAddActionDone(view, i, keyEvent) }
        // Must be set before the ArrayAdapter below, which dereferences it with !! and throws if
        // loadingState has no species.
        this.allSpecies = loadingState.species
        this.speciesField?.setAdapter<ArrayAdapter<Specie>>(
                ArrayAdapter<Specie>(requireActivity(), R.layout.autocomplete_item, this.allSpecies!!))
        this.speciesField?.setOnEditorActionListener { view, i, keyEvent -> onSearchActionDone(view, i, keyEvent) }
        this.species = ArrayList()
        this.speciesList =
                requireView().findViewById(R.id.species)
        this.speciesList?.layoutManager = LinearLayoutManager(requireActivity())
        this.addButton =
                requireView().findViewById<Button>(R.id.add_specie)
        val mContext = requireActivity()
        val dr = ContextCompat.getDrawable(mContext, R.drawable.ic_add_circle_black_24dp)

        if (dr != null) {
            // Wrap the drawable so that its tint can be changed.
            val drawable = DrawableCompat.wrap(dr)
            DrawableCompat.setTint(drawable, ContextCompat.getColor(mContext, R.color.orange))
            addButton?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }

        this.addButton?.setOnClickListener(this@SpeciesSetupFragment)
        // loadSpecies runs after the RecyclerView and button are bound, because it attaches the
        // adapter and may hide the button.
        this.loadSpecies()
        this.clearInput()
    }

    private fun onAddActionDone(view: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
        return if (i == 777) {
            addSpecie()
            AppUtils.hideKeyboard(activity)
            true
        } else false
    }

    /**
     * On the IME done action, closes the suggestion dropdown and re-evaluates the step; returns
     * false when the field is not bound, so the event is not consumed.
     */
    private fun onSearchActionDone(view: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
        return if (i == EditorInfo.IME_ACTION_DONE) { // done action
            speciesField?.let {
                it.dismissDropDown()
                updateStepState()
                AppUtils.hideKeyboard(activity)
                true
            } ?: false
        } else false
    }

    private fun addSpecie() {
        // The raw text is checked for emptiness before spaces are collapsed.
        val speciesName = speciesField?.text.toString()
        if (!isValidInput(speciesName)) {
            ToolbarHelper.showError(getString(R.string.error_field_required_to_add_species), errorLayout, null)
            return
        }

        val specieNameFormatted = AppUtils.collapseSpaces(speciesName)

        // The duplicate check uses the collapsed name, so extra spaces do not make a name count as
        // new.
        if (containsSpecie(specieNameFormatted)) {
            ToolbarHelper.showError(getString(R.string.error_specie_duplicate), errorLayout, null)
            return
        }


        // Reuses the catalogue entry when the name matches; otherwise a new Specie is built with
        // the flag true.
        var specie: Specie? = AppUtils.findSpeciesByName(specieNameFormatted, allSpecies)

        if (specie == null) {
            specie = Specie(specieNameFormatted, true)
        }

        species?.add(specie)

        clearInput()


        // Redraws the whole list after the addition.
        adapter?.notifyDataSetChanged()
        val tournament = loadTournament()

        tournament?.takeIf {it.tournament_type == TournamentType.bracket}?.let {
            // In a bracket tournament, the add button and error layout are hidden once one species
            // exists; onItemRemoved shows them again.
            if (species?.size?:0 >= 1){
                hideViews()
            }
        }

    }

    /**
     * Case-insensitive match, so "Bass" counts as a duplicate of an existing "bass".
     */
    private fun containsSpecie(specieName: String): Boolean {
        val localSpecies = species ?: emptyList()
        for (s in localSpecies) {
            if (s.name.equals(specieName, true)) {
                return true
            }
        }
        return false
    }

    private fun hideViews() {
        addButton?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
    }

    private fun showViews() {
        addButton?.visibility = View.VISIBLE
        errorLayout?.visibility = View.VISIBLE
    }

    private fun clearInput() {
        speciesField?.setText("")
    }

    /**
     * Removes a category unless its single species name is kept, or every id in its species list
     * is among the kept species ids.
     */
    private fun pruneCategories(categories: MutableList<Category>?, species: MutableList<Specie>?) {
        if (categories == null || categories.size == 0) {
            return
        }

        val speciesNames = HashSet<String?>()
        val specieIds = HashSet<Any?>()

        for (s in species ?: emptyList()) {
            speciesNames.add(s.name)
            specieIds.add(s.id)
        }

        val iterator = categories.iterator()
        while (iterator.hasNext()) {
            val c = iterator.next()
            val specieIdsCat = c.species
            // Example: kept ids {1, 2}. A category listing [1, 2] stays, one listing [1, 3] fails
            // this test, and one with a null list always fails it. An empty list passes, because
            // containsAll of an empty set is true.
            val containsSpecies = specieIdsCat != null && specieIds.containsAll(HashSet<Any?>(specieIdsCat))
            // A category survives if either test holds; only failing both removes it, in place,
            // through the iterator.
            if (!speciesNames.contains(c.specie) && !containsSpecies) {
                iterator.remove()
            }
        }
    }

    /**
     * Removing a species always re-shows the add controls that a bracket tournament hid, then
     * re-checks whether the step may advance.
     */
    override fun onItemRemoved(item: Specie) {
        showViews()
        updateStepState()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.add_specie) {
            addSpecie()
        }
    }

    override fun getName(): String = "SpeciesFragment"

    override fun getPageType(): ScreenType = ScreenType.SpeciesFragment

    /**
     * Replaces the working list with a mutable copy of the tournament's species when they exist;
     * otherwise the list set in bindViews stays.
     */
    private fun loadSpecies() {
        val tournament = loadingState.newTournament
                this.tournament = tournament
                if (loadTournament() != null) {
                    if (requireTournament2().species != null) {
                            species = requireTournament2().species?.toMutableList()
                    }
                }

        // Falls back to a fresh empty list if species is null.
        adapter = SpecieAdapter(requireActivity(), species ?: ArrayList(), this@SpeciesSetupFragment)
        speciesList?.adapter = adapter
        val tournament2 = loadTournament()
        // Same bracket rule as in addSpecie, applied to species that were already loaded.
        tournament2?.takeIf { it.tournament_type == TournamentType.bracket }?.let {
            if (species?.size?:0 >= 1){
               hideViews()
            }
        }


    }

    /**
     * Skipped entirely when skipSave is set. Otherwise it stores the working list on
     * loadingState's new tournament and prunes that tournament's categories against it.
     */
    private fun saveSpecies() {
        if (skipSave) {
            return
        }

        val tournament = loadingState.newTournament
        if (tournament != null) {
            tournament.species = species
            val categories = tournament.categories
            val localSpecies = species
            pruneCategories(categories as MutableList<Category>?, localSpecies)
            loadingState.newTournament = tournament
        }
    }

    /*  function to check whether the value is valid */
    override fun isValidInput(value: String): Boolean {
        return !TextUtils.isEmpty(value)

    }

    /**
     * This method is used whether the device can move to next page
     */
    override fun onLeave(adapterPosition: Int): Boolean {
        // Leaving is allowed only with at least one species, and the list is saved before the step
        // changes.
        return if (species != null && species!!.size > 0) {
            saveSpecies()
            true
        } else {
            false
        }
    }



    /**
     * Saving on stop keeps edits made without using the stepper's navigation.
     */
    override fun onStop() {
        super.onStop()
        saveSpecies()
    }

    override fun updateStepState(): Boolean {
        var canNavigate = false
        if (species != null) {
            // Advancing needs at least one species and an empty input field. For example, two
            // species plus leftover text "pike" still reports invalid until the text is added or
            // cleared.
            canNavigate = !species!!.isEmpty() && TextUtils.isEmpty(speciesField?.text.toString())
            if (canNavigate) {
                listener?.onStepValid()
            } else {
                listener?.onStepInvalid()
            }
        }

        return canNavigate
    }

    /**
     * A reload re-reads the species from loadingState, replacing any unsaved edits in the working
     * list.
     */
    override fun onReload() {
        loadSpecies()
    }
}
