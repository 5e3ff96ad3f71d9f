/*
 * Shows the user's profile fields in a list and writes each edited value into UserManager. When an
 * edit is applied, an update is scheduled on FDApplication with a delay of 30 and the adapter is
 * told to redraw. When the screen is left by back press, or whenever isOptionEnabled is queried,
 * reloadUserData schedules an update with no delay. Each result handler calls the adapter, so
 * initFromState must have run before any dialog result arrives.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.RegionUtils;
import com.lorvebex.android.utils.ToolbarHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import app.dialog.ChangeEmailDialog;
import app.dialog.SpinnerDialogFragment;
import app.dialog.TextInputDialogFragment;
import app.form.FormField;
import app.model.BaseFlags;
import w7.UserPreferences;
import app.leaderboard.responses.RemoteTask;
import app.screens.ScreenType;
import app.settings2.PersonalInfoAdapter;

/**
 * Settings screen for the user's personal details. Each row opens a dialog. The result comes back
 * through onFragmentChanged, onFragmentTag or onDateSet. The FormField stored under "type" in
 * the dialog's arguments tells which field the result belongs to.
 */
public class PersonalSettingsFragment extends ToolbarBaseFragment<BaseFlags> implements DatePickerDialog.OnDateSetListener {

    /**
     * Created in initFromState. Every result handler calls notifyDataSetChanged on it so the list
     * redraws after a value is stored.
     */
    private PersonalInfoAdapter adapter;
    /**
     *  Set once a reload of the user data has been scheduled.
     */
    private boolean refreshPending = false;

    /**
     * Opens a mail composer addressed to R.string.email_for_email_change. It is reached from
     * onFragmentChanged when the change-email dialog returns position 1.
     */
    private void composeEmail() {
        String[] addresses = {getString(R.string.email_for_email_change)};
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);

        ToolbarHelper.startActivitySafely(getActivity(), intent);
    }

    /**
     * Unlike the delay of 30 used after each single edit, this asks for an update with zero delay.
     * It runs on back press and on every isOptionEnabled call.
     */
    private void reloadUserData(){
        // Schedule an update without delay
        int flushDelay = 0;
        FDApplication.getInstance().scheduleUpdate(flushDelay, SettingsFragment.getScreenName());
        refreshPending = true;
    }

    /**
     * ACTION_DIAL only opens the dialer with R.string.phone_for_email_change filled in and does
     * not place the call. It is reached from onFragmentChanged when the change-email dialog
     * returns position 0.
     */
    private void dialPhone(){
        String dial = getString(R.string.phone_for_email_change);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + dial));

        ToolbarHelper.startActivitySafely(getActivity(), intent);
    }

    @Override
    public String getName() {
        return "SettingsPersonalFragment";
    }

    @Override
    public void onEvent(RemoteTask task) {

    }

    /**
     * Positions 0 to 10 must match the row order of PersonalInfoAdapter, and any other position is
     * ignored. Nothing opens without controller, which also gates the date picker even though
     * the picker does not use it.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (controller == null) {
            return;
        }
        switch (position) {
            // The email row does not edit in place. ChangeEmailDialog returns its choice to
            // onFragmentChanged as FormField.Email.
            case 0:
                //Change Email
                if(controller != null){
                    ChangeEmailDialog dialog = ChangeEmailDialog.newInstance(FormField.Email);
                    controller.showDialog(dialog);
                }
                break;
            // Text rows open a TextInputDialogFragment prefilled with the stored value. The edited
            // text comes back to onFragmentTag keyed by the FormField given here, for example
            // FormField.MobileNumber for this row.
            case 1:
                //phone
                if(controller != null){
                    String phone = UserManager.getPhoneNumber();
                    TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(null, phone, FormField.MobileNumber);
                    controller.showDialog(dialog);
                }
                break;
            case 2:
                // Address 1
                if(controller != null){
                    String address = UserManager.getAddress1();
                    TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(null, address, FormField.Address1);
                    controller.showDialog(dialog);
                }
                break;
            case 3:
                // Address 2
                if(controller != null) {
                    String address = UserManager.getAddress2();
                    TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(null, address, FormField.Address2);
                    controller.showDialog(dialog);
                }
                break;
            case 4:
                // City
                if(controller != null) {
                    String city = UserManager.getCity();
                    TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(null, city, FormField.City);
                    controller.showDialog(dialog);
                }
                break;
            // The state list depends on the country, so with no country set only a toast is shown.
            // TextUtils.isEmpty treats null and "" the same. The index chosen in the spinner is
            // mapped back to a state of the current country in onFragmentChanged.
            case 5:
                // State
                String country = UserManager.getCountry();
                if(TextUtils.isEmpty(country)){
                    //inform user he should pick a country first
                    Toast.makeText(getActivity(), R.string.error_pick_country_first, Toast.LENGTH_SHORT).show();
                    return;
                }

                String state = UserManager.getState();
                controller.showDialog(SpinnerDialogFragment.newInstance(getResources().getString(R.string.dialog_choose_state), state, FormField.State));
                break;
            case 6:
                // Country
                if(controller != null) {
                    country = UserManager.getCountry();
                    SpinnerDialogFragment dialog = SpinnerDialogFragment.newInstance(getResources().getString(R.string.dialog_choose_country), country, FormField.Country);
                    controller.showDialog(dialog);
                }
                break;
            case 7:
                // Zip code
                if(controller != null) {
                    String zip = UserManager.getZipCode();
                    TextInputDialogFragment dialog = TextInputDialogFragment.newInstance(null, zip, FormField.ZipCode);
                    controller.showDialog(dialog);
                }
                break;
            // The picker starts at today. A stored birthdate replaces that only if isoDateFormat
            // can parse it; otherwise the parse exception is swallowed and today stays.
            // Calendar.MONTH is zero-based, and onDateSet passes the returned month straight back
            // to Calendar.set, so the round trip stays consistent. This fragment is the listener,
            // so the chosen date arrives in onDateSet.
            case 8:
                // Date of birth
                Calendar now = Calendar.getInstance();
                String birthdate = UserManager.getBirthdate();
                if (birthdate != null) {
                    try {
                        now.setTime(UserPreferences.isoDateFormat.parse(birthdate));
                    }catch (Exception e){
                        //just ignore the date
                    }
                }

                DatePickerDialog d =
                        DatePickerDialog.newInstance(
                        this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                d.show(getFragmentManager(), "Datepickerdialog");
                break;
            // Options come from R.array.dialog_choose_gender, and onFragmentChanged maps indices 0
            // to 2 to the male, female and no-answer strings, so the array order must match those
            // cases.
            case 9:
                // Gender
                String gendr = UserManager.getGender();
                if(controller != null) controller.showDialog(SpinnerDialogFragment.newInstanceWithArrayId(getResources().getString(R.string.dialog_choose_gender), gendr, R.array.dialog_choose_gender, FormField.Gender));
                break;
            // Options come from R.array.dialog_choose_tshirt_size. onFragmentChanged maps indices
            // 0 to 5 to small through xxxl, so the array must keep that order.
            case 10:
                // T shirt size
                String tshirtSize = UserManager.getTshirtSize();
                SpinnerDialogFragment dialog = SpinnerDialogFragment.newInstanceWithArrayId(getResources().getString(R.string.dialog_choose_t_shirt_size), tshirtSize, R.array.dialog_choose_tshirt_size, FormField.TShirtSize);
                if(controller != null) controller.showDialog(dialog);
                break;
            default:
                break;
        }
    }

    /**
     * Calendar.getInstance starts from the current moment and only year, month and day are
     * replaced. isoDateFormat then decides what part of it is stored. No scheduleUpdate is called
     * here; the zero-delay update from reloadUserData goes out when the screen is left or
     * isOptionEnabled is queried.
     */
    @Override
    public void onDateSet(DatePickerDialog e, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        UserManager.setNewBirthdate(UserPreferences.isoDateFormat.format(c.getTime()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles dialogs that return a chosen index in position.
     */
    @Override
    public void onFragmentChanged(DialogFragment fragment, int position) {
        // Every dialog shown from this screen must carry its FormField under "type". A null there
        // makes the enum switch throw a NullPointerException.
        FormField field = (FormField) fragment.getArguments().get("type");

        switch (field){
            // Position 0 opens the dialer and 1 the mail composer; any other index does nothing.
            // The early return skips both the scheduled update and the adapter refresh, since no
            // profile field changed.
            case Email:
                // Launch intent
                switch (position){
                    case 0:
                        // Call
                        dialPhone();
                        break;
                    case 1:
                        // Email
                        composeEmail();
                        break;
                }
                return;
            case Gender:
                // For example, position 1 stores the dialog_gender_female string. An index with no
                // case leaves sex null, and null is stored.
                String sex = null;

                switch (position) {
                    case 0:
                        sex = getString(R.string.dialog_gender_male);
                        break;
                    case 1:
                        sex = getString(R.string.dialog_gender_female);
                        break;
                    case 2:
                        sex = getString(R.string.dialog_gender_no_answer);
                        break;

                }
                UserManager.setNewGender(sex);
                break;
            case TShirtSize:
                // Position 3, for example, stores dialog_tshirt_xl. An index outside 0 to 5 stores
                // null.
                String tshirtCode = null;
                switch (position) {
                    case 0:
                        tshirtCode = getString(R.string.dialog_tshirt_small);
                        break;
                    case 1:
                        tshirtCode = getString(R.string.dialog_tshirt_medium);
                        break;
                    case 2:
                        tshirtCode = getString(R.string.dialog_tshirt_large);
                        break;
                    case 3:
                        tshirtCode = getString(R.string.dialog_tshirt_xl);
                        break;
                    case 4:
                        tshirtCode = getString(R.string.dialog_tshirt_xxl);
                        break;
                    case 5:
                        tshirtCode = getString(R.string.dialog_tshirt_xxxl);
                        break;
                }
                UserManager.setNewTshirtSize(tshirtCode);
                break;
            // The index is looked up in the state list of the currently stored country. When it
            // finds no state, the stored state is left as it was, but the update below is still
            // scheduled.
            case State:
                String countryCode = UserManager.getCountry();
                RegionUtils.State newState = RegionUtils.getStateByIndex(countryCode, position);
                if (newState != null) {
                    UserManager.setNewState(newState.getCode());
                }
                break;
            case Country:
                // After the new country is stored, the old state is kept only if it belongs to the
                // new country. Otherwise the state becomes the country's first state, or null when
                // the country has none.
                RegionUtils.Country chosenCountry = RegionUtils.getProfileCountryByIndex(position);
                if (chosenCountry != null) {
                    UserManager.setNewCountry(chosenCountry.getCode());
                    String state = UserManager.getState();
                    //drop an "OT" state when the chosen country is US, CA or AU
                    if (
                        (state != null && state.equalsIgnoreCase("OT")) &&
                            (chosenCountry.getCode().equalsIgnoreCase("US")
                                || chosenCountry.getCode().equalsIgnoreCase("CA")
                                || chosenCountry.getCode().equalsIgnoreCase("AU"))
                    ) {
                        state = null;
                    }

                    // The comparison below ignores case. A state found for the code but tied to
                    // another country is cleared rather than kept.
                    RegionUtils.State oldState = RegionUtils.getStateByCode(state, chosenCountry.getCode());
                    // Check to see if the previous code is in the new country
                    if (oldState != null) {
                        if (oldState.getCountryCode().equalsIgnoreCase(chosenCountry.getCode())) {
                            UserManager.setNewState(oldState.getCode());
                        } else {
                            UserManager.setNewState(null);
                        }
                    }else{
                        //No matching state, so fall back to the first state
                        //of this country
                        RegionUtils.State defaultState = RegionUtils.getStateByIndex(chosenCountry.getCode(), 0);
                        // getStateByIndex gives null when the country has no state at index 0. In
                        // that case the state is cleared, so no state from the old country
                        // survives the switch.
                        if(defaultState != null) {
                            UserManager.setNewState(defaultState.getCode());
                        }else{
                            UserManager.setNewState(null);
                        }

                    }
                }
                break;
            default:
                break;
        }
        // This is reached for every non-Email field, even when nothing was stored, for example an
        // unknown state index.
        FDApplication.getInstance().scheduleUpdate(30, SettingsFragment.getScreenName());

        adapter.notifyDataSetChanged();
    }

    /**
     * Handles text-input dialogs. result is stored exactly as returned, with no trimming or checks
     * here. A field with no case here, such as Country, stores nothing but still schedules the
     * update and redraws.
     */
    @Override
    public void onFragmentTag(DialogFragment fragment, String result) {
        FormField field = (FormField) fragment.getArguments().get("type");

        switch (field) {
            case Email:
                UserManager.setNewEmail(result);
                break;
            case MobileNumber:
                UserManager.setNewPhoneNumber(result);
                break;
            case Address1:
                UserManager.setNewAddress1(result);
                break;
            case Address2:
                UserManager.setNewAddress2(result);
                break;
            case City:
                UserManager.setNewCity(result);
                break;
            case State:
                UserManager.setNewState(result);
                break;
            case ZipCode:
                UserManager.setNewZipCode(result);
                break;
            default:
                break;
        }
        FDApplication.getInstance().scheduleUpdate(30, SettingsFragment.getScreenName());
        adapter.notifyDataSetChanged();
        // Hides the soft keyboard that the text dialog opened.
        AppUtils.setSoftInputHidden(getActivity());
    }

    /**
     * super runs first, so the base class state is set before the list gets its adapter.
     */
    @Override
    protected void initFromState(BaseFlags state) {
        super.initFromState(state);
        adapter = new PersonalInfoAdapter(getActivity());
        getListView().setAdapter(adapter);
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.SettingsPersonal;
    }

    /**
     * Each call, not only the first, also schedules an immediate update before returning the base
     * class answer.
     */
    @Override
    public boolean isOptionEnabled() {
        reloadUserData();
        return super.isOptionEnabled();
    }

    /**
     * Schedules the reload and returns false, so this fragment does not consume the back press.
     */
    @Override
    protected boolean onBackPressedHandled() {
        reloadUserData();
        return false;
    }

    @Override
    protected String getDialogTitle() {
        return FDApplication.getInstance().getString(R.string.settings_personal);
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list;
    }

    /**
     * Hides the soft keyboard when any dialog from this screen is removed, including one closed
     * without a result.
     */
    @Override
    public void onFragmentRemoved(DialogFragment dialog) {

        AppUtils.setSoftInputHidden(getActivity());
    }
}
