/*
 * Collects a tournament's name, body of water, zip, country, state, start and end dates and
 * location during setup, reading from and writing back to loadingState.newTournament. bindViews
 * fills the views from that tournament and falls back to the user's country and state from
 * UserManager. Text edits and date picks go through small validate methods that each write one
 * slot of the validity array. updateStepState then adds the rule that both spinners must be past
 * row 0 before it tells the listener. saveTournament copies the views back into the tournament on
 * onLeave and onStop, so unfinished input is kept even when the step is invalid.
 */
package tournament.setup

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import app.adapters2.CountrySpinnerAdapter
import app.adapters2.StateSpinnerAdapter
import app.model.BaseFlags
import app.screens.ScreenType
import com.lorvebex.android.R
import com.lorvebex.android.model.LocationWrapper
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.DateUtils2
import com.lorvebex.android.utils.RegionUtils
import com.lorvebex.android.utils.ToolbarHelper

 class TournamentInfoFragment : BaseDateSetupFragment(),
    AdapterView.OnItemSelectedListener {

    private var addLocationButton: Button? = null


    private var stateAdapter: StateSpinnerAdapter? = null
    private var countrySpinner: Spinner? = null

    private var stateSpinner: Spinner? = null

    private var locationWrapper: LocationWrapper? = null
    private lateinit var addLocationIcon: Drawable
    private lateinit var locationIcon: Drawable

    /**
     * Consumes every touch on a spinner. On ACTION_DOWN it pulls focus onto the spinner, away from
     * any text field, and then turns off focusable-in-touch-mode, because a view focusable in
     * touch mode takes its first tap as a focus change instead of a click. On ACTION_UP it opens
     * the spinner through performClick. Because true is returned, the spinner's own touch handling
     * never runs, and moves or cancels do nothing.
     */
    private fun onSpinnerTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Move focus to the view without keeping it focusable in touch mode
                view.isFocusableInTouchMode = true
                view.requestFocus()
                view.isFocusableInTouchMode = false
            }

            // Complete the click
            MotionEvent.ACTION_UP -> view.performClick()
        }
        return true
    }

    /**
     * Matches the seven slots set up in initValidity.
     */
    override fun getRequiredFieldCount(): Int {
        return 7
    }

    /**
     * Every slot counts. Slots 3 and 4 start as true because refreshValidity checks the country
     * and state spinners separately, requiring a position above 0.
     */
    override fun initValidity() {
        // 0=name, 1=body of water, 2=zip, 3=country , 4=state,
        // 5=start date, 6=end date
        validity = booleanArrayOf(
            false,
            false,
            false,
            true,
            true,
            false,
            false
        )
    }

    /**
     * These four checks override the base class's versions; each rejects an empty string before
     * applying its AppUtils check.
     */
    override fun isValidName(value: String): Boolean {
        return !TextUtils.isEmpty(value) && AppUtils.hasLetters(value)
    }

    override fun isValidBodyOfWater(value: String): Boolean {
        return !TextUtils.isEmpty(value) && AppUtils.hasContent(value)
    }

    override fun isValidZip(value: String): Boolean {
        return !TextUtils.isEmpty(value) && AppUtils.hasValue(value)
    }

    override fun isValidCountryField(value: String): Boolean {
        return !TextUtils.isEmpty(value) && AppUtils.hasAnyText(value)
    }

    /**
     * Each edit callback re-validates one field and refreshes the step state; zip is also
     * re-validated when its input loses focus.
     */
    override fun onNameEdited() {
        onNameChanged()
    }

    override fun onBodyOfWaterEdited() {
        onBodyOfWaterChanged()
    }

    override fun onZipEdited() {
        onZipChanged()
    }

    override fun onCountryEdited() {
        onCountryChanged()
    }

    override fun onZipFocusLost() {
        onZipChanged()
    }

    private fun onBodyOfWaterChanged() {
        validateBodyOfWater()
        updateStepState()
    }

    private fun validateBodyOfWater() {
        validity[1] = ToolbarHelper.validateBodyOfWaterField(
            bodyOfWaterInput,
            bodyOfWaterError
        )
    }

    private fun onCountryChanged() {
        validateCountry()
        updateStepState()
    }

    private fun onNameChanged() {
        validateName()
        updateStepState()
    }

    private fun validateName() {
        validity[0] = ToolbarHelper.validateNameField(nameInput, nameError)
    }

    private fun onZipChanged() {
        validateZip()
        updateStepState()
    }

    private fun validateZip() {
        validity[2] = ToolbarHelper.validateZipField(zipInput, zipError)
    }

    /**
     * Writes slot 3, which initValidity starts as true. updateStepState separately requires the
     * country spinner to be past row 0.
     */
    private fun validateCountry() {
        validity[3] = ToolbarHelper.validateCountryField(
            countryInput,
            countryError
        )
    }

    /**
     * Validity is read before saving, and the save runs whether or not the form is valid, so
     * returning false still keeps what was typed.
     */
    override fun onLeave(adapterPosition: Int): Boolean {
        val isValid = isFormValid()
        saveTournament()
        return isValid
    }

    /**
     * Copies the current view values into loadingState.newTournament; it does nothing when
     * skipSave is set or there is no tournament.
     */
    private fun saveTournament() {
        if (skipSave) {
            return
        }
        val tournament = loadingState.newTournament
        tournament?.run {
            name = nameInput?.text.toString()
            body_of_water = bodyOfWaterInput?.text.toString()
            zip_code = zipInput?.text.toString()
            countryObj = countrySpinner?.selectedItem as RegionUtils.Country?
            stateObj = stateSpinner?.selectedItem as RegionUtils.State?
            start_date = if (validity[5]) startDateView?.text.toString() else null
            end_date = if (validity[6]) endDateView?.text.toString() else null
            // The tournament's location is replaced only when the fragment holds one, so a null
            // here keeps any location the tournament already had.
            this@TournamentInfoFragment.locationWrapper?.let {
                this.locationWrapper = it
            }
            loadingState.newTournament = this
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_setup_tournament_info

    /**
     * Moves focus onto the clicked view with the same touch-mode step as onSpinnerTouch, then
     * opens the start (true) or end (false) picker. Other ids, such as the add-location button,
     * only get the focus change here.
     */
    override fun onViewClick(v: View) {
        v.apply {
            isFocusableInTouchMode = true
            requestFocus()
            isFocusableInTouchMode = false
        }
        when (v.id) {
            R.id.start_date -> showDatePicker(true)
            R.id.end_date -> showDatePicker(false)
        }
    }

    /**
     * Both icons are reloaded and tinted on every call, and the wrapped drawable from
     * DrawableCompat.wrap replaces each field so setTint applies to it. With a location, the
     * button shows its address, or latitude and longitude when the address is null, next to the
     * location-on icon. Without one, it shows the add-location icon and keeps its current text.
     */
    private fun updateLocationDisplay() {
        addLocationIcon = ContextCompat.getDrawable(
            requireActivity(),
            R.drawable.ic_add_location_black_24dp
        )!!
        addLocationIcon.apply {
            addLocationIcon = DrawableCompat.wrap(this)
            DrawableCompat.setTint(
                addLocationIcon,
                ContextCompat.getColor(requireActivity(), R.color.orange_btn_bg)
            )
        }

        locationIcon = ContextCompat.getDrawable(
            requireActivity(),
            R.drawable.ic_location_on_black_24dp
        )!!
        locationIcon.apply {
            locationIcon = DrawableCompat.wrap(this)


            DrawableCompat.setTint(
                locationIcon,
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.orange_btn_bg
                )
            )
        }
        locationWrapper?.let {
            it.address?.let { address ->
                addLocationButton?.text = address
            }
                ?: run {
                    addLocationButton?.text = ("${getString(R.string.latitude)}: " +
                            "${it.location?.latitude}, "
                            + "${getString(R.string.longitude)}: "
                            + "${it.location?.longitude}")
                }

            addLocationButton?.setCompoundDrawablesWithIntrinsicBounds(
                locationIcon,
                null,
                null,
                null
            )
        } ?: run {
            addLocationButton?.setCompoundDrawablesWithIntrinsicBounds(
                addLocationIcon, null, null, null
            )
        }
    }

    /**
     * Runs the base binding, wires the click and touch listeners and, when
     * loadingState.newTournament exists, restores every field from it. With no tournament, the
     * country spinner gets no adapter or selection listener. updateLocationDisplay runs last so it
     * sees any location copied from the tournament.
     */
    override fun bindViews(view: BaseFlags) {
        super.bindViews(view)
        setDatePickersEnabled(false)
        addLocationButton = requireView().findViewById(R.id.add_location)
        addLocationButton?.setOnClickListener(this)
        setStartDateView(
            requireView().findViewById<View>(R.id.start_date) as TextView?
        )
        startDateView?.setOnClickListener(this)
        setEndDateView(
            requireView().findViewById<View>(R.id.end_date) as TextView?
        )
        endDateView?.setOnClickListener(this)
        countrySpinner = requireView().findViewById(R.id.country_spinner)

        val touchListener =
            View.OnTouchListener { view, event -> onSpinnerTouch(view, event) }
        countrySpinner?.setOnTouchListener(touchListener)
        // The state spinner's selection listener is set in every case, while the country spinner's
        // is set only once its adapter exists.
        stateSpinner = requireView().findViewById(R.id.spinner)
        stateSpinner?.setOnTouchListener(touchListener)
        stateSpinner?.onItemSelectedListener = this

        val tournament = loadingState.newTournament
        tournament?.run {
            nameInput?.setText(name)
            bodyOfWaterInput?.setText(body_of_water)
            zipInput?.setText(zip_code)
            // load country
            val adapter = CountrySpinnerAdapter(
                activity, false, true, true,
                false
            )
            countrySpinner?.adapter = adapter
            countrySpinner?.onItemSelectedListener = this@TournamentInfoFragment
            // A saved country wins; otherwise the user's country code is looked up, and if neither
            // yields a country the spinner keeps its default row.
            var country = countryObj
            if (country == null) {
                // if empty the user from UserManager is selected as default
                country =
                    RegionUtils.getCountryByCode(UserManager.country)
            }
            if (country != null) {
                // Row 0 is treated as no country (see onItemSelected), so indices are shifted by
                // one: a country with index 0 selects row 1.
                countrySpinner?.setSelection(country.index + 1)
            }
            // load state
            stateAdapter = StateSpinnerAdapter(
                activity, false, true,
                true, false, country, stateSpinner
            )
            stateSpinner?.adapter = stateAdapter
            // add selected state
            var state = stateObj
            if (state == null) {
                // if empty the user from UserManager is selected as default
                state = RegionUtils.getStateByCode(
                    UserManager.state,
                    UserManager.country
                )
            }
            // A found state is handed to the adapter; without one, the adapter only receives the
            // country, which may be null.
            if (state != null) {
                stateAdapter?.state = state
            } else {
                stateAdapter?.country = country
            }

            // load dates
            if (start_date != null && end_date != null) {
                setStartDateText(
                    DateUtils2.formatTimestamp(startDateObj)
                )
                if (!TextUtils.isEmpty(startDateText)) {
                    startDateView?.text = startDateText
                } else {
                    startDateView?.text = getString(
                        R.string.setup_tournament_start
                    )
                }

                setEndDateText(
                    DateUtils2.formatTimestamp(
                        endDateObj
                    )
                )
                if (!TextUtils.isEmpty(endDateText)) {
                    endDateView?.text = endDateText
                } else {
                    endDateView?.text = getString(
                        R.string.setup_tournament_end
                    )
                }
                validity[5] = true
                validity[6] = true
            }
            // Name, body of water and zip are re-validated on restore only when the tournament
            // already has divisions, and only for non-null fields; otherwise their slots stay
            // false until edited.
            if (!tournament.divisions.isNullOrEmpty()) {
                if (tournament.name != null) {
                    validateName()
                }
                if (tournament.body_of_water != null) {
                    validateBodyOfWater()
                }
                if (tournament.zip_code != null) {
                    validateZip()
                }
                updateStepState()
            }
            // Inside run this reads the tournament's location, which is copied into the fragment
            // only when present.
            if (locationWrapper != null) {
                this@TournamentInfoFragment.locationWrapper = locationWrapper
            }
        }
        updateLocationDisplay()
    }

    override fun getName(): String {
        return "TournamentInformationFragment"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Selections are ignored while the controller is not active. For the country spinner, row 0
     * clears the state adapter's country and any other row passes the selected country on. Every
     * accepted selection on either spinner then refreshes the step state.
     */
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        if (parent == null) {
            return
        }

        if (controller?.isActive != true) {
            return
        }

        if (parent.id == R.id.country_spinner) {
            if (position == 0) {
                stateAdapter?.country = null
            } else {
                val country = countrySpinner?.selectedItem as RegionUtils.Country
                stateAdapter?.country = country
            }
        }
        updateStepState()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // leave state selection as is
    }

    /**
     * Saving here keeps edits when the page stops without onLeave being called.
     */
    override fun onStop() {
        super.onStop()
        saveTournament()
    }

    override fun onFragmentRecreate(
        dialog: DialogFragment,
        value: String,
        timestamp: Long
    ) {
        // The dialog's IS_START argument decides which date the value belongs to; missing
        // arguments count as the end date. Marking the slot valid is what lets saveTournament
        // store the date.
        val isStart =
            dialog.arguments != null && dialog.arguments!!.getBoolean(
                "IS_START"
            )
        if (isStart) {
            setStartDateText(value)
            startDateView?.text = value
            validity[5] = true
        } else {
            setEndDateText(value)
            endDateView?.text = value
            validity[6] = true
        }
        updateStepState()
    }

    override fun getPageType(): ScreenType {
        return ScreenType.SetUpTournamentContactInfo
    }

    override fun isFormValid(): Boolean = super.isFormValid()

    /**
     * Adds the spinner checks to the base result. The elvis binds before the comparison, so a
     * missing spinner reads as position 0 and fails. For example, valid text fields with country
     * row 3 and state row 0 give false, and the listener receives onStepInvalid.
     */
    override fun updateStepState(): Boolean {
        var valid = super.updateStepState()
        valid = valid and (countrySpinner?.selectedItemPosition ?: 0 > 0)
        valid = valid and (stateSpinner?.selectedItemPosition ?: 0 > 0)
        val l = listener
        if (l != null) {
            if (valid) {
                l.onStepValid()
            } else {
                l.onStepInvalid()
            }
        }
        return valid
    }

    companion object


}
