/*
 * Collects the host's first name, last name, email and phone in field1 to field4 for tournament
 * setup. bindViews fills each field from the tournament in loadingState, falling back to the
 * signed-in user's details from UserManager. Each value is validated into its validity slot, and
 * the step state is refreshed once at the end. Edits revalidate one field and refresh the step
 * state. onLeave builds a Host from the text and stores it, with the email and phone, on the
 * tournament, creating the tournament if there is none.
 */
package tournament.setup;

import android.text.TextUtils;
import android.widget.EditText;

import app.model.BaseFlags;
import app.screens.ScreenType;
import com.lorvebex.android.R;
import com.lorvebex.android.model.Host;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;
import com.lorvebex.android.views.CustomErrorEditLayout;

public class ContactInfoFragment extends StepperFragment {

    /**
     * Phone text length at the previous validateField call, used to catch the drop below 10
     * characters.
     */
    private int lastLength = 0;

    /**
     * Uses the tournament's email only when the host email is null, and the host email only when
     * the tournament email is null. When both are null or both are set, it returns the user's
     * account email. For example, host "a@x" with tournament "b@x" gives the account email.
     */
    private String hostEmail(Tournament tournament) {
        if (tournament == null) {
            return UserManager.getEmail();
        } else {
            if (tournament.getHost().getEmail() == null && tournament.getEmail() == null) {
                return UserManager.getEmail();
            } else if (tournament.getHost().getEmail() == null) {
                return tournament.getEmail();
            } else if (tournament.getEmail() == null) {
                return tournament.getHost().getEmail();
            } else {
                return UserManager.getEmail();
            }
        }
    }

    /**
     * Prefers the host's first name and falls back to the user's. The last-name method below works
     * the same way.
     */
    private String hostFirstName(Tournament tournament) {
        if (tournament == null) {
            return UserManager.getFirstName();
        } else {
            if (tournament.getHost().getFirstName() == null) {
                return UserManager.getFirstName();
            } else {
                return tournament.getHost().getFirstName();
            }
        }
    }

    private String hostLastName(Tournament tournament) {
        if (tournament == null) {
            return UserManager.getLastName();
        } else {
            if (tournament.getHost().getLastName() == null) {
                return UserManager.getLastName();
            } else {
                return tournament.getHost().getLastName();
            }
        }
    }

    /**
     * Uses the same precedence as hostEmail, with phone numbers.
     */
    private String hostPhone(Tournament tournament) {
        if (tournament == null) {
            return UserManager.getPhoneNumber();
        } else {
            if (tournament.getHost().getPhone() == null && tournament.getPhone() == null) {
                return UserManager.getPhoneNumber();
            } else if (tournament.getHost().getPhone() == null) {
                return tournament.getPhone();
            } else if (tournament.getPhone() == null) {
                return tournament.getHost().getPhone();
            } else {
                return UserManager.getPhoneNumber();
            }
        }
    }

    /**
     * Each update method validates its field and refreshes the step. The store methods only
     * validate, so bindViews can fill all four fields and refresh once.
     */
    private void updateEmail() {
        storeEmail();
        updateStepState();
    }

    /**
     * validity slots 0 to 3 correspond to field1 (first name) through field4 (phone).
     */
    private void storeEmail() {
        validity[2] = ToolbarHelper.validateEmail(field3, field3Layout);
    }

    private void updateFirstName() {
        storeFirstName();
        updateStepState();
    }

    private void storeFirstName() {
        validity[0] = ToolbarHelper.validateFirstName(field1, field1Layout);
    }

    private void updateLastName() {
        storeLastName();
        updateStepState();
    }

    private void storeLastName() {
        validity[1] = ToolbarHelper.validateLastName(field2, field2Layout);
    }

    private void updatePhone() {
        storePhone();
        updateStepState();
    }

    private void storePhone() {
        validity[3] = ToolbarHelper.validatePhone(field4, field4Layout);
    }

    @Override
    protected boolean isValidFirstName(String firstName) {

        // An empty check comes before each AppUtils check, so null or empty text is always
        // invalid.
        return !TextUtils.isEmpty(firstName) && AppUtils.isFilled(firstName);
    }

    @Override
    protected boolean isValidLastName(String lastName) {

        return !TextUtils.isEmpty(lastName) && AppUtils.isTextPresent(lastName);
    }

    @Override
    protected boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && AppUtils.isValidEmail(email);
    }

    @Override
    protected boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && AppUtils.isValidPhone(phone);
    }

    @Override
    protected void onFirstNameEdited() {
        updateFirstName();
    }

    @Override
    protected void onLastNameEdited() {
        updateLastName();
    }

    @Override
    protected void onEmailEdited() {
        updateEmail();
    }

    /**
     * The phone is revalidated both on edit and when the field loses focus.
     */
    @Override
    protected void onPhoneFocusLost() {
        updatePhone();
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected void onPhoneEdited() {
        updatePhone();
    }

    @Override
    public boolean onLeave(int newPosition) {

        // Nothing is written unless the whole form is valid.
        boolean success = isFormValid();

        if (success) {
            Host host = new Host(field1.getText().toString(), field2.getText().toString(),
                    field3.getText().toString(), field4.getText().toString());
            Tournament tournament = loadingState.getNewTournament();
            if (tournament == null) {
                // A new tournament starts from the host; setHost below runs either way.
                tournament = new Tournament(host);
            }
            tournament.setHost(host);
            // The email and phone are also set on the tournament, where hostEmail and hostPhone
            // read them back.
            tournament.setEmail(field3.getText().toString());
            tournament.setPhone(field4.getText().toString());
            loadingState.setNewTournament(tournament);
        }

        return success;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setup_tournament_contact_info;
    }

    @Override
    protected void bindViews(BaseFlags state) {
        super.bindViews(state);
        Tournament tournament = loadingState.getNewTournament();
        // Each field is validated right after it is filled, so the validity slots match the
        // prefilled text before the single updateStepState call.
        field1.setText(hostFirstName(tournament));
        storeFirstName();
        field2.setText(hostLastName(tournament));
        storeLastName();
        field3.setText(hostEmail(tournament));
        storeEmail();
        field4.setText(hostPhone(tournament));
        storePhone();
        updateStepState();
    }

    @Override
    public String getName() {
        return "TournamentContactInformationFragment";
    }

    @Override
    public ScreenType getPageType() {
        return ScreenType.SetUpTournamentContactInfo;
    }

    /**
     * For the phone field only, after the base validation runs: empty text returns at once without
     * updating lastLength. A length over 10 revalidates on every change, and going from exactly 10
     * to fewer revalidates once. For example, 10 to 9 triggers it, but 9 to 8 does not.
     */
    @Override
    protected void validateField(EditText field, CustomErrorEditLayout layout) {
        super.validateField(field, layout);
        int id = field.getId();

        String text = field.getText().toString();
        switch (id) {
            case R.id.field4:
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (text.length() > 10) {
                    updatePhone();
                }
                if (text.length() < 10 && lastLength == 10) {
                    updatePhone();
                }
                lastLength = text.length();
                break;
        }
    }
}
