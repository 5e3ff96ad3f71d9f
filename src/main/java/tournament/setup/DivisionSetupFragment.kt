/*
 * A tournament set-up step where the user builds the division list: a name is typed or picked from
 * suggestions loaded from loadingState.divisions, a fee is entered, and the pair is added to the
 * list shown by a DivisionAdapter. bindViews copies the tournament's divisions into a mutable list
 * and hands it to the adapter; addDivision appends to that list and then notifies the adapter. The
 * step counts as valid once the adapter holds at least one item. onLeave and onStop write the
 * adapter's items back to loadingState.newTournament unless skipSave is set. For bracket
 * tournaments the name is fixed, and the add controls hide once one division exists.
 */
package tournament.setup

import app.adapters.CategoryListeners.CategoryListener
import app.adapters.DivisionAdapter
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.BaseFlags
import com.lorvebex.android.R
import com.lorvebex.android.model.Division
import com.lorvebex.android.model.TournamentType
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.ToolbarHelper
import com.lorvebex.android.views.CustomErrorEditLayout
import app.base.TextFieldFragment.ErrorClearingWatcher
import app.screens.ScreenType
import java.util.Locale

class DivisionSetupFragment : StepperFragment(), TextWatcher, View.OnClickListener,
        AdapterView.OnItemSelectedListener, CategoryListener<Division> {

    private var divisionsList: RecyclerView? = null
    private var addDivisionButton: Button? = null
    /**
     * The divisions chosen for this tournament, built in bindViews and passed to the adapter.
     */
    private var divisions: MutableList<Division>? = null
    /**
     * Suggestion source for the name field; findDivisionByName looks up typed names here.
     */
    private var allDivisions: MutableList<Division>? = null
    private var adapter: DivisionAdapter? = null
    /**
     * Makes onResume show the divisions hint at most once per fragment instance.
     */
    private var hintShown = false

    private var divisionNameInput: AutoCompleteTextView? = null
    /**
     * The last text the fee watcher wrote itself; onTextChanged compares against it so it does not
     * reformat its own output.
     */
    private var lastFeeText = ""

    /**
     * Posting defers the dropdown to a later message-loop pass. It returns early when there is no
     * view, or for bracket tournaments, whose name field is fixed.
     */
    private fun showDropDownLater() {
        val view = this.view ?: return
        val tournament = tournament
        if (tournament?.tournament_type == TournamentType.bracket) return
        view.post { divisionNameInput?.showDropDown() }
    }

    private fun clearErrors() {
        mDivisionFeeErrorField?.setError(null)
        mDivisionFeeField?.setError(null)
        mDivisionNameErrorField?.setError(null)

        divisionNameInput?.setError(null)
    }

    /**
     * Exact, case-sensitive match, unlike hasDivisionNamed; a null or empty name returns null
     * without searching.
     */
    private fun findDivisionByName(name: String?): Division? {
        if (TextUtils.isEmpty(name)) return null
        allDivisions?.forEach { item ->
            if (name == item.name)
                return item
        }
        return null
    }

    private fun hideAddControls() {
        addDivisionButton?.visibility = View.GONE
        mDivisionFeeErrorField?.visibility = View.GONE
        mDivisionNameErrorField?.visibility = View.GONE
    }

    /**
     * Case-insensitive, so "Open" counts as a duplicate of "open".
     */
    private fun hasDivisionNamed(name: String?): Boolean {
        for (division in divisions ?: emptyList<Division>()) {
            if (division.name.equals(name, ignoreCase = true))
                return true
        }
        return false
    }

    private fun addDivision() {
        var fee = mDivisionFeeField?.text.toString()
        val name: String? = divisionNameInput?.text?.toString()
        // The fee is checked before the name, so with both invalid only the fee error shows.
        if (!isValidFee(fee)) {
            ToolbarHelper.showFieldError(getString(R.string.error_division_fee),
                    mDivisionFeeErrorField, mDivisionFeeField)
            return
        }
        if (!isValidName(name)) {
            ToolbarHelper.showFieldError(getString(R.string.error_division_empty_name),
                    mDivisionNameErrorField, divisionNameInput)
            return
        }
        // Locale.ENGLISH forces a dot separator; a parsed value of 12.5 becomes "12.50".
        fee = String.format(Locale.ENGLISH, "%.2f",
                AppUtils.parseMoneyOrNegative(fee))
        fee = "$fee"
        var division: Division? = null
        // If new division
        if (divisionNameInput != null && divisionNameInput?.listSelection == -1) {
            division = findDivisionByName(name)
            if (division == null) {
                division = Division(name, fee)
            }
        } else {
            // Otherwise the highlighted adapter row is used; the safe cast leaves division null if
            // that row is not a Division.
            val setIx = divisionNameInput?.listSelection
            if (setIx != null) {
                division = divisionNameInput?.adapter?.getItem(setIx) as? Division
            }
        }
        // A duplicate name stops the add before anything is changed.
        if (hasDivisionNamed(AppUtils.collapseSpaces(division?.name))) {
            Toast.makeText(activity, R.string.error_division_duplicate, Toast.LENGTH_LONG).show()
            return
        }
        if (division != null) {
            // When the division came from allDivisions, that same object gets the new fee, so the
            // suggestion carries it too.
            division.entry_fee = fee
            divisions?.add(division)
        }
        adapter?.notifyDataSetChanged()
        updateStepState()
        resetFeeInput()
        clearErrors()
        clearNameInput()
        val tournament = tournament
        // Bracket tournaments take a single division, so the add controls hide after the first
        // one.
        if (tournament?.tournament_type == TournamentType.bracket) {
            if (divisions != null && divisions!!.size >= 1)
                hideAddControls()
        }
    }

    private fun clearNameInput() {
        divisionNameInput?.setText(null)
    }

    private fun resetFeeInput() {
        mDivisionFeeField?.setText("$ ")
    }

    private fun saveDivisions() {
        // skipSave is set by StepperFragment when set-up is cancelled, so a cancelled set-up
        // writes nothing.
        if (skipSave) return
        val tournament = loadingState.newTournament
        if (tournament != null) {
            tournament.divisions = adapter?.getItems()
            loadingState.newTournament = tournament
        }
    }

    private fun setupDivisionInput() {
        divisionNameInput = requireView().findViewById(R.id.field2)
        divisionNameInput?.let { input ->
            input.addTextChangedListener(
                    ErrorClearingWatcher(input,
                            mDivisionNameErrorField))
        }
        divisionNameInput?.setOnEditorActionListener { _, actionId, _ ->
            val handled: Boolean
            // custom IME action that moves focus to the fee field
            if (actionId == 555) {
                mDivisionFeeField?.requestFocus()
                handled = true
            } else {
                handled = false
            }
            handled
        }
        // allDivisions must already be set, which bindViews does before calling this.
        val divisionNameAdapter = ArrayAdapter<Division>(requireActivity(),
                R.layout.autocomplete_item, allDivisions!!)
        divisionNameInput?.setAdapter(divisionNameAdapter)

        val tournament = tournament
        // Bracket tournaments get the open-division name in a disabled field, so that is the only
        // name they can add.
        if (tournament?.tournament_type != TournamentType.bracket) {
            divisionNameInput?.setOnClickListener(this)
        } else {
            divisionNameInput?.setText(getString(R.string.setup_tournament_open_division))
            divisionNameInput?.isEnabled = false
        }

        showDropDownLater()
        // Prefills the open-division name only when the field is empty and no divisions exist yet.
        if (divisionNameInput?.text.toString().isEmpty()) {
            // divisions is not null at this point
            if (divisions?.size == 0) {
                divisionNameInput?.setText(getString(R.string.setup_tournament_open_division))
            }
        }
        requireView().findViewById<CustomErrorEditLayout>(R.id.frame2).setOnClickListener(this)
        divisionNameInput?.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showDropDownLater() }
    }

    private fun setupFeeInput() {
        // The watcher is this fragment's onTextChanged, which keeps the "$ " prefix.
        mDivisionFeeField?.addTextChangedListener(this)
        mDivisionFeeField?.setSelection(mDivisionFeeField?.text?.length ?: 0)
        mDivisionFeeField?.setOnEditorActionListener { _, actionId, _ ->
            val handled: Boolean
            // Done on the keyboard hides it and adds the division in one step.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.hideKeyboard(activity)
                addDivision()
                handled = true
            } else {
                handled = false
            }
            handled
        }
    }

    private fun showAddControls() {
        addDivisionButton?.visibility = View.VISIBLE
        mDivisionFeeErrorField?.visibility = View.VISIBLE
        mDivisionNameErrorField?.visibility = View.VISIBLE
    }

    /**
     * Updates the step state and saves the divisions when the step is valid.
     *
     * @return true if step is filled and valid, false otherwise
     */
    override fun onLeave(adapterPosition: Int): Boolean {
        val valid = updateStepState()
        if (valid)
            saveDivisions()
        return valid
    }

    override fun getPageType(): ScreenType {
        return ScreenType.DivisionsFragment
    }

    override fun getRequiredFieldCount(): Int {
        return 1
    }

    override fun getName(): String {
        return "DivisionSetupFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setup_divisions
    }

    override fun initValidity() {
        validity = booleanArrayOf(true, true)
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * Restores the add controls that bracket mode hid, and refills the name so one more division
     * can be added; the step may now become invalid.
     */
    override fun onItemRemoved(item: Division) {
        showAddControls()
        divisionNameInput?.setText(getString(R.string.setup_tournament_open_division))
        updateStepState()
    }

    override fun bindViews(flags: BaseFlags) {
        super.bindViews(flags)

        mDivisionNameErrorField = requireView().findViewById(R.id.frame2)

        tournament = loadingState.newTournament
        // toMutableList copies, so the tournament's own list is unchanged until saveDivisions
        // writes the adapter's items back.
        divisions = tournament?.divisions?.toMutableList() ?: ArrayList()
        divisionsList = requireView().findViewById(R.id.divisions)
        adapter = DivisionAdapter(requireActivity(), this, divisions!!, this)
        divisionsList?.setAdapter(adapter)
        divisionsList?.setLayoutManager(LinearLayoutManager(activity))
        addDivisionButton = requireView().findViewById(R.id.add_division)
        // The non-null assertion throws if the drawable is missing; the wrapped drawable is tinted
        // orange for the button.
        val icShareDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_add_circle_black_24dp)!!
        val wrapped = DrawableCompat.wrap(icShareDrawable)
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(requireActivity(), R.color.orange))
        addDivisionButton?.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null)
        addDivisionButton?.setOnClickListener(this)

        val list = loadingState.divisions
        // The spread operator means loadingState.divisions is an array, copied here into a
        // growable list.
        allDivisions = ArrayList(listOf(*list))
        // This order matters: the name input reads allDivisions, and the fee watcher is attached
        // before resetFeeInput. So the "$ " set there passes once through onTextChanged, which
        // records it in lastFeeText and moves the cursor to position 2.
        setupDivisionInput()
        setupFeeInput()
        resetFeeInput()

        val tournament = tournament
        // Also covers reopening a bracket set-up that already has its one division.
        if (tournament?.tournament_type == TournamentType.bracket) {
            if (divisions != null && divisions!!.size >= 1)
                hideAddControls()
        }
    }

    override fun isValidFee(value: String?): Boolean {
        // A non-empty fee is accepted whenever the parsed amount is above -1.0.
        return !TextUtils.isEmpty(value) && AppUtils.parseMoneyOrNegative(value) > -1.0f
    }

    override fun isValidName(value: String?): Boolean {
        return !TextUtils.isEmpty(value)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.add_division -> addDivision()
            R.id.field2, R.id.frame2 -> showDropDownLater()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent == null) return
        val size = allDivisions?.size ?: 0
        // The name error frame shows only for the last suggestion; with 5 suggestions that is
        // position 4.
        if (position == size - 1) {
            mDivisionNameErrorField?.visibility = View.VISIBLE
        } else {
            mDivisionNameErrorField?.visibility = View.GONE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onResume() {
        super.onResume()
        if (!hintShown) {
            val tournament = tournament
            // Bracket tournaments never show the hint, and hintShown stays false for them.
            if (tournament?.tournament_type != TournamentType.bracket) {
                AppUtils.showDivisionsHint(controller)
                hintShown = true
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Unlike onLeave, this saves even when the step is invalid.
        saveDivisions()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        var s = s.toString()
        if (s != lastFeeText) {
            // suppress listener to stop loop
            mDivisionFeeField?.removeTextChangedListener(this)
            // Every "$" and space is stripped, then one "$ " prefix is added; "$ 1 2" becomes "$
            // 12".
            s = s.replace("$", "")
            s = s.replace(" ", "")
            try {
                s = "$ $s"
            } catch (e: NumberFormatException) {
                // just put don't format
            }

            lastFeeText = s
            mDivisionFeeField?.setText(s)
            // move cursor at the end
            mDivisionFeeField?.setSelection(s.length)
            mDivisionFeeField?.addTextChangedListener(this)
        }

    }

    /**
     *
     * @return true if step is valid, otherwise false
     */
    override fun updateStepState():Boolean {
        // Returns false without notifying when no adapter exists yet. Otherwise it reports valid
        // exactly when the adapter has at least one item, and tells the listener either way.
        var res = false
        if (adapter != null) {
            res = (adapter?.itemCount ?: 0) > 0
            val delegate = listener
            if (delegate != null) {
                if (res)
                    delegate.onStepValid()
                else
                    delegate.onStepInvalid()
            }
        }
        return res
    }
}
