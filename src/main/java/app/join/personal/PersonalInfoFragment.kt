/*
 * Collects one participant's personal details in a checkout flow and keeps them in a
 * `CheckoutViewModel` shared at activity scope. `bindViews` fills the form from the last stored
 * participant, falling back field by field to `UserManager`, and sets up the country and state
 * spinners and the participant list. Each edit or spinner change writes one slot of `validity` and
 * calls `updateStepState`, which tells the step listener whether the step can be completed. On
 * leaving, `onLeave` calls `addParticipant`, which validates, saves the values to `UserManager`
 * and stores the participant. When the model's `formVisible` turns false, `PaymentInfoDialog` is
 * shown.
 */
package app.join.personal

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CategoryListeners
import app.join.personal.ParticipantAdapter
import app.adapters2.CountrySpinnerAdapter
import app.adapters2.StateSpinnerAdapter
import app.base.BaseFragment
import app.checkout.CheckoutViewModel
import app.model.BaseFlags
import app.payment.PaymentInfoDialog
import app.screens.ScreenType
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.payment.Participant
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.ErrorDisplayUtils
import com.lorvebex.android.utils.RegionUtils
import com.lorvebex.android.utils.AppUtils

class PersonalInfoFragment : BaseFragment(), View.OnClickListener, CategoryListeners.CategoryListener<Participant>,
    AdapterView.OnItemSelectedListener {
    /**
     * Scoped to the activity, so the payment info and participants model are shared with other
     * fragments of the same activity.
     */
    private val viewModel: CheckoutViewModel by activityViewModels()

    private var participantsView: RecyclerView? = null
    private var addParticipantButton: Button? = null
    private var participantAdapter: ParticipantAdapter? = null
    private var countrySpinner: Spinner? = null
    private var stateSpinner: Spinner? = null
    /**
     * Kept so that a country change can retarget the state list and so that a saved state can be
     * preselected.
     */
    private var stateAdapter: StateSpinnerAdapter? = null

    /**
     * Returns `val1` unless it is null or empty. For example, `("", "Ann")` gives "Ann", `(null,
     * null)` gives null and `("Bo", "Ann")` gives "Bo".
     */
    private fun firstNonEmpty(val1: String?, val2: String?): String? {
        return if (val1.isNullOrEmpty()) val2 else val1
    }

    override fun bindViews(state: BaseFlags?) {
        super.bindViews(state)
        participantsView = requireView().findViewById(R.id.participants)
        if (participantsView != null) {
            participantsView!!.layoutManager = LinearLayoutManager(activity)
        }
        addParticipantButton = requireView().findViewById(R.id.add_participant)
        val addParticipantDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_add_circle_black_24dp)
        if (addParticipantDrawable != null) {
            val wrapped = DrawableCompat.wrap(addParticipantDrawable)
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(requireActivity(), R.color.orange))
            addParticipantButton?.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null)
        }
        addParticipantButton?.setOnClickListener(this)

        countrySpinner = requireView().findViewById(R.id.country_spinner)
        if (countrySpinner != null) {
            // The spinner's position 0 is a leading entry rather than a country, so countries
            // start at position 1.
            countrySpinner!!.adapter = CountrySpinnerAdapter(activity, false, true, true, true)
        }
        countrySpinner?.onItemSelectedListener = this
        stateSpinner = requireView().findViewById(R.id.spinner)
        // Prefill order: a non-empty value from the last participant wins, otherwise the one from
        // `UserManager` is used.
        val payment = viewModel.paymentInfo
        var countryCode: String?
        var stateCode: String?
        val lastParticipant = payment.lastParticipant
        if (lastParticipant != null) {
            firstNameInput?.setText(firstNonEmpty(lastParticipant.firstName, UserManager.firstName))
            lastNameInput?.setText(firstNonEmpty(lastParticipant.lastName, UserManager.lastName))
            address1Input?.setText(firstNonEmpty(lastParticipant.address1, UserManager.address1))
            phoneInput?.setText(firstNonEmpty(lastParticipant.mobilePhone, UserManager.phoneNumber))
            zipInput?.setText(firstNonEmpty(lastParticipant.zipCode, UserManager.zipCode))
            cityInput?.setText(firstNonEmpty(lastParticipant.city, UserManager.city))
            countryCode = lastParticipant.country
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = UserManager.country
            }
            stateCode = lastParticipant.state
            if (TextUtils.isEmpty(stateCode)) {
                stateCode = UserManager.state
            }
        } else {
            firstNameInput?.setText(UserManager.firstName)
            lastNameInput?.setText(UserManager.lastName)
            address1Input?.setText(UserManager.address1)
            phoneInput?.setText(UserManager.phoneNumber)
            zipInput?.setText(UserManager.zipCode)
            cityInput?.setText(UserManager.city)
            countryCode = UserManager.country
            stateCode = UserManager.state
        }
        // The state adapter is built with the resolved country code, so its list already matches
        // before any selection event arrives.
        stateAdapter = StateSpinnerAdapter(activity, false, true, true, true, countryCode, stateSpinner)
        stateSpinner?.adapter = stateAdapter
        stateSpinner?.onItemSelectedListener = this
        // With an empty code the spinner is left where it is. An unknown code resets it to the
        // leading entry. A known country at index 3 selects position 4 to skip that entry.
        if (!TextUtils.isEmpty(countryCode)) {
            val country = RegionUtils.getProfileCountryByCode(countryCode)
            if (country != null) {
                countrySpinner?.setSelection(country.index + 1)
            } else {
                countrySpinner?.setSelection(0)
            }
        }
        // A state is only looked up when both codes are present, because it is resolved within its
        // country. An unknown state clears the adapter's selection with -1.
        if (!TextUtils.isEmpty(stateCode) && !TextUtils.isEmpty(countryCode)) {
            val state2 = RegionUtils.getStateByCode(stateCode, countryCode)
            if (state2 != null) {
                stateAdapter?.selectState(state2)
            } else {
                stateAdapter?.setSelectedPosition(-1)
            }
        }
        // With no stored participants, a new empty list is used for the model and the adapter. It
        // is not written back to `paymentInfo` here.
        val participants = payment.participants ?: ArrayList()
        viewModel.participantsModel().updateParticipants(participants)
        participantAdapter = ParticipantAdapter(requireActivity(), participants, this)
        participantsView?.adapter = participantAdapter
        updateStepState()

        // Once the form is no longer needed, continue to the payment screen
        val formVisible = viewModel.participantsModel().formVisible()
        // Observed with the view lifecycle owner, so the callback stops when the view is
        // destroyed.
        formVisible.observe(viewLifecycleOwner) { condition: Boolean ->
            if (!condition) {
                navigateToNext()
            }
        }
    }

    override fun getName(): String {
        // This fixed name is also passed to `scheduleUpdate` when the profile fields are saved.
        return "PersonalInformationFragment"
    }

    override fun getLayoutId(): Int = R.layout.fragment_join_personal_info

    /**
     * Clears the model's list first and adds to it only when every check passes. A failure
     * therefore returns false with nothing added.
     */
    private fun addParticipant(): Boolean {
        viewModel.participantsModel().participantList()?.clear()
        val firstName = firstNameInput?.text.toString()
        // Checks run in form order and stop at the first failure. Only that field's `validity`
        // slot is rewritten and only its error is shown.
        if (firstName.isEmpty() || !AppUtils.isFilled(firstName)) {
            validity[0] = ErrorDisplayUtils.checkFirstName(firstNameInput, firstNameError)
            return false
        }
        val lastName = lastNameInput?.text.toString()
        if (lastName.isEmpty() || !AppUtils.isFilled(lastName)) {
            validity[1] = ErrorDisplayUtils.checkLastName(lastNameInput, lastNameError)
            return false
        }
        val address1 = address1Input?.text.toString()
        if (address1.isEmpty() || !AppUtils.isNonEmpty(address1)) {
            validity[2] = ErrorDisplayUtils.checkAddress(address1Input, address1Error)
            return false
        }
        val phoneNumber = phoneInput?.text.toString()
        if (!AppUtils.isValidPhone(phoneNumber)) {
            validity[3] = ErrorDisplayUtils.checkPhone(phoneInput, phoneError)
            return false
        }
        val zipCode = zipInput?.text.toString()
        if (zipCode.isEmpty() || !AppUtils.isTextPresent(zipCode)) {
            validity[4] = ErrorDisplayUtils.checkZipCode(zipInput, zipError)
            return false
        }
        val city = cityInput?.text.toString()
        if (city.isEmpty() || !AppUtils.hasCharacters(city)) {
            validity[5] = ErrorDisplayUtils.checkCity(cityInput, cityError)
            return false
        }
        // Either spinner can be null or sit on an entry without a code. An empty code gives a
        // toast instead of an inline error, with country reported before state.
        val country = countrySpinner?.selectedItem as RegionUtils.Country?
        val countryCode = country?.code.orEmpty()
        val state2 = stateSpinner?.selectedItem as RegionUtils.State?
        val stateCode = state2?.code.orEmpty()
        if (TextUtils.isEmpty(countryCode)) {
            Toast.makeText(activity, R.string.error_country_empty, Toast.LENGTH_SHORT).show()
            return false
        }
        if (TextUtils.isEmpty(stateCode)) {
            Toast.makeText(activity, R.string.error_state_empty, Toast.LENGTH_SHORT).show()
            return false
        }
        val participant = Participant(
            firstName,
            lastName,
            address1,
            phoneNumber,
            zipCode,
            city,
            countryCode,
            stateCode
        )
        // On success every value is copied to `UserManager`, so the next prefill falls back to
        // these values.
        UserManager.setNewFirstName(firstName)
        UserManager.setNewLastName(lastName)
        UserManager.setNewAddress1(address1)
        UserManager.setNewPhoneNumber(phoneNumber)
        UserManager.setNewZipCode(zipCode)
        UserManager.setNewCity(city)
        UserManager.setNewCountry(countryCode)
        UserManager.setNewState(stateCode)
        // The 0 argument is passed unchanged to `scheduleUpdate`.
        FDApplication.getInstance().scheduleUpdate(0, getName())
        viewModel.participantsModel().participantList()?.add(participant)
        participantAdapter?.notifyDataSetChanged()
        return true
    }

    /**
     * Matches the six `validity` slots, in order: first name, last name, address, phone, zip and
     * city.
     */
    override fun getRequiredFieldCount(): Int = 6

    override fun isValidFirstName(value: String): Boolean {
        return value.isNotEmpty() && AppUtils.isFilled(value)
    }

    override fun isValidLastName(value: String): Boolean {
        return value.isNotEmpty() && AppUtils.isFilled(value)
    }

    override fun isAddressValid(value: String): Boolean {
        return value.isNotEmpty()
    }

    override fun isValidPhone(value: String): Boolean {
        return value.isNotEmpty() && AppUtils.isValidPhone(value)
    }

    override fun isValidZip(value: String): Boolean {
        return value.isNotEmpty()
    }

    /**
     * Removing a participant only re-evaluates whether the step can be completed. The form fields
     * are left unchanged.
     */
    override fun onItemRemoved(item: Participant) {
        updateStepState()
    }

    /**
     * Returns whether leaving is allowed. A null list blocks it without validating. Otherwise the
     * current form is validated and added, and the list is copied into `paymentInfo` only when it
     * is non-empty and this call's validation passed.
     */
    override fun onLeave(adapterPosition: Int): Boolean {
        if (viewModel.participantsModel().participantList() == null) {
            return false
        }
        val valid = addParticipant()
        // A null list counts as size 0, which makes `empty` true and blocks leaving.
        val empty = (viewModel.participantsModel().participantList()?.size ?: 0) <= 0
        if (!empty && valid) {
            viewModel.paymentInfo.participants = viewModel.participantsModel().participantList()
        }
        return !empty
    }

    override fun isCityValid(value: String): Boolean {
        return true
    }

    override fun onFirstNameEdited() {
        showFirstNameError()
    }

    override fun onLastNameEdited() {
        showLastNameError()
    }

    override fun onAddressEdited() {
        showAddress1Error()
    }

    override fun onPhoneEdited() {
        showPhoneError()
    }

    override fun onZipEdited() {
        showZipError()
    }

    override fun onCityEdited() {
        showCityError()
    }

    /**
     * Re-runs the city check and the step state.
     */
    override fun onExtraFieldEdited() {
        showCityError()
    }

    override fun createDefaultState(): BaseFlags? {
        return BaseFlags()
    }

    override fun getPageType(): ScreenType = ScreenType.Participants

    /**
     * The result of `addParticipant` is ignored because any failure has already been shown to the
     * user.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.add_participant) {
            addParticipant()
        }
    }

    private fun navigateToNext() {
        controller?.showDialog(PaymentInfoDialog.newInstance())
    }

    /**
     * Passing requires the base `isFormValid` and a real entry in both spinners. For example,
     * country at position 2 with state at position 0 fails. A null spinner yields null from `let`,
     * which is not `== true`, so it also fails.
     */
    override fun updateStepState(): Boolean {
        var result = isFormValid()
        result = result and (countrySpinner?.let { it.selectedItemPosition > 0 } == true)
        result = result and (stateSpinner?.let { it.selectedItemPosition > 0 } == true)
        // Tell the listener whether this step can be completed
        val stepListener = listener
        if (stepListener != null) {
            if (result) {
                stepListener.onStepValid()
            } else {
                stepListener.onStepInvalid()
            }
        }
        return result
    }

    /**
     * Each `show*Error` helper rewrites its own `validity` slot and then recomputes the step
     * state, so the listener follows every edit.
     */
    private fun showFirstNameError() {
        validity[0] = ErrorDisplayUtils.checkFirstName(firstNameInput, firstNameError)
        updateStepState()
    }

    private fun showLastNameError() {
        validity[1] = ErrorDisplayUtils.checkLastName(lastNameInput, lastNameError)
        updateStepState()
    }

    private fun showPhoneError() {
        validity[3] = ErrorDisplayUtils.checkPhone(phoneInput, phoneError)
        updateStepState()
    }

    /**
     * Address and city use the generic non-empty check here, while `addParticipant` uses
     * `checkAddress` and `checkCity`.
     */
    private fun showAddress1Error() {
        validity[2] = ErrorDisplayUtils.checkNotEmpty(address1Input, address1Error)
        updateStepState()
    }

    private fun showZipError() {
        validity[4] = ErrorDisplayUtils.checkZipCode(zipInput, zipError)
        updateStepState()
    }

    private fun showCityError() {
        validity[5] = ErrorDisplayUtils.checkNotEmpty(cityInput, cityError)
        updateStepState()
    }

    /**
     * Events are ignored until a controller exists and is active, which includes the selections
     * made programmatically during binding if it is not yet active then.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent == null) {
            return
        }
        if (controller == null) {
            return
        }
        if (controller!!.isActive) {
            if (parent.id == R.id.country_spinner) {
                // Position 0 is the leading entry, so the state adapter gets no country. Any other
                // position passes the selected country, from which the states are taken.
                if (position == 0) {
                    stateAdapter?.setCountry(null)
                } else {
                    val country = countrySpinner?.selectedItem as RegionUtils.Country
                    stateAdapter?.setCountry(country)
                }
            }
            // This also runs for state spinner changes, since both spinners share this listener.
            updateStepState()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    companion object
}
