/*
 * Registration form screen: it checks first name, last name, phone, email, password and the terms
 * box in a fixed order, then shows a loading dialog and hands a RegisterUserTask to the
 * controller. The result comes back through onEvent, which either sets the registered flag and
 * shows a success message, or re-enables the form and shows the error. createState writes the flag
 * into EnabledFlags and restoreState reads it back, so it survives recreation. When a dialog
 * fragment is removed while the flag is set, the user is marked registered and the content opens.
 */
package app.base;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;
import com.lorvebex.android.views.CustomErrorEditLayout;
import com.lorvebex.android.views.CustomErrorEditText;

import app.dialog.WebDialogFragment;
import app.leaderboard.responses.DefaultTask;
import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.model.EnabledFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.tasks.RegisterUserTask;

public class RegisterFragment extends TextFieldFragment<EnabledFlags>
        implements View.OnClickListener {

    /**
     * Set only by a successful Register result. Once true, closing a message dialog marks the user
     * registered and opens the content.
     */
    private boolean registered;
    /**
     * Disabled together with every field while a registration request is pending.
     */
    private Button registerButton;
    private Button signInButton;
    /**
     * Opens the terms page in a web dialog; tacCheckBox below must be checked before any request
     * is sent.
     */
    private Button tacButton;
    private CheckBox tacCheckBox;

    /**
     * Each frame wraps the matching field below. Errors are set on both, and both are enabled or
     * disabled together.
     */
    private CustomErrorEditLayout emailFrame;
    private CustomErrorEditLayout firstNameFrame;
    private CustomErrorEditLayout lastNameFrame;
    private CustomErrorEditLayout passwordFrame;
    private CustomErrorEditLayout phoneNumberFrame;

    private CustomErrorEditText emailField;
    private CustomErrorEditText firstNameField;
    private CustomErrorEditText lastNameField;
    private CustomErrorEditText passwordField;
    private CustomErrorEditText phoneNumberField;

    public RegisterFragment() {
        registered = false;
    }

    /**
     * On success the inputs stay disabled and retainState stays false, so the form is dead until
     * the message dialog closes and onFragmentRemoved leaves the screen. On failure the form is
     * opened again so the user can correct it and resubmit.
     */
    private void onRegisterResult(final DefaultTask task) {
        if (task.isSuccess()) {
            registered = true;
            controller.showMessage(getString(R.string.register_success));
            return;
        }
        // Re-enabling also sets retainState back to true, which onClick needs before it accepts
        // any click again.
        enableInputs();
        controller.showMessage(task.getErrorMessage());
    }

    private void openSignIn() {
        TournamentNavigator.openFourthActionTaker(getDialogController());
    }

    private void openTermsUrl() {
        if (controller == null) {
            return;
        }
        // The page address comes from the tac_url string resource.
        controller.showDialog(WebDialogFragment.newInstance(getString(R.string.tac_url)));
    }

    private void submitRegistration(final String email, final String password,
                                    final String firstName, final String lastName,
                                    final String phone) {
        // Disabling first clears retainState, so onClick drops every further click until a result
        // re-enables the form.
        disableInputs();

        // The task is tagged with this fragment's name. attemptRegister looks up that same name,
        // so it cannot start a second request while this one runs.
        final RegisterUserTask task = new RegisterUserTask(getName(), email, password, firstName,
                lastName, phone);
        controller.execute(task);
    }

    private void clearErrors() {
        emailFrame.setError(null);
        emailField.setError(null);
        passwordFrame.setError(null);
        passwordField.setError(null);
        firstNameFrame.setError(null);
        firstNameField.setError(null);
        lastNameFrame.setError(null);
        lastNameField.setError(null);

        phoneNumberFrame.setError(null);
        phoneNumberField.setError(null);

        // Forces a redraw so the cleared error decorations disappear at once.
        getView().invalidate();
    }

    private void attemptRegister() {
        if (controller == null) {
            return;
        }

        // A registration already in flight for this fragment turns the click into a no-op, so a
        // double tap cannot send two requests.
        if (controller.isTaskRunning(getName(), RegisterUserTask.tag())) {
            return;
        }

        // Reset errors.
        clearErrors();

        // Store values at the time of the registration attempt.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();
        final String firstName = firstNameField.getText().toString();
        final String lastName = lastNameField.getText().toString();
        final String phone = phoneNumberField.getText().toString();

        // The checks below form an else-if chain, so at most one field is flagged per attempt: the
        // first failing one, in the order first name, last name, phone, email, password, terms.
        // Every failing branch sets both cancel and focusView, so focusView is non-null whenever
        // cancel is true.
        boolean cancel = false;
        View focusView = null;

        // The first name is checked with isFilled and the last name with isTextPresent, yet both
        // report the same error_invalid_full_name text.
        if (TextUtils.isEmpty(firstName) || !AppUtils.isFilled(firstName)) {
            ToolbarHelper.showError(getString(R.string.error_invalid_full_name), firstNameFrame,
                    firstNameField);

            cancel = true;
            focusView = firstNameField;
        } else if (TextUtils.isEmpty(lastName) || !AppUtils.isTextPresent(lastName)) {
            ToolbarHelper.showError(getString(R.string.error_invalid_full_name), lastNameFrame,
                    lastNameField);

            cancel = true;
            focusView = lastNameField;
        } else if (TextUtils.isEmpty(phone) || !AppUtils.isValidPhone(phone)) {
            ToolbarHelper.showError(getString(R.string.error_invalid_phone_number),
                    phoneNumberFrame, phoneNumberField);

            cancel = true;
            focusView = phoneNumberField;
        } else if (TextUtils.isEmpty(email)) {
            ToolbarHelper.showError(getString(R.string.error_field_required), emailFrame,
                    emailField);

            cancel = true;
            focusView = emailField;
        } else if (!AppUtils.isValidEmail(email)) {
            ToolbarHelper.showError(getString(R.string.error_invalid_email), emailFrame,
                    emailField);

            cancel = true;
            focusView = emailField;
        } else if (TextUtils.isEmpty(password) || !AppUtils.isPasswordLengthValid(password)) {
            ToolbarHelper.showError(getString(R.string.error_invalid_password), passwordFrame,
                    passwordField);

            cancel = true;
            focusView = passwordField;
        } else if (!tacCheckBox.isChecked()) {
            cancel = true;
            focusView = tacCheckBox;

            Toast.makeText(getActivity(), R.string.tac_toast, Toast.LENGTH_LONG).show();
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user registration attempt.
            showLoadingDialog();
            submitRegistration(email, password, firstName, lastName, phone);
        }
    }

    /**
     * Only the text fields, their frames and the register button are disabled. The sign-in and
     * terms buttons stay enabled, but onClick still drops their clicks because retainState is
     * false.
     */
    public void disableInputs() {
        retainState = false;
        emailField.setEnabled(false);
        emailFrame.setEnabled(false);
        passwordField.setEnabled(false);
        passwordFrame.setEnabled(false);
        firstNameField.setEnabled(false);
        firstNameFrame.setEnabled(false);
        lastNameField.setEnabled(false);
        lastNameFrame.setEnabled(false);
        phoneNumberField.setEnabled(false);
        phoneNumberFrame.setEnabled(false);
        registerButton.setEnabled(false);
    }

    /**
     * Mirror of disableInputs; setting retainState to true is what lets onClick handle buttons
     * again.
     */
    public void enableInputs() {
        retainState = true;
        emailField.setEnabled(true);
        emailFrame.setEnabled(true);
        passwordField.setEnabled(true);
        passwordFrame.setEnabled(true);
        firstNameField.setEnabled(true);
        firstNameFrame.setEnabled(true);
        lastNameField.setEnabled(true);
        lastNameFrame.setEnabled(true);
        phoneNumberField.setEnabled(true);
        phoneNumberFrame.setEnabled(true);
        registerButton.setEnabled(true);
    }

    @Override
    protected EnabledFlags createDefaultState() {
        // The default state is an EnabledFlags, whose enabled field is used here to carry the
        // registered flag.
        return new EnabledFlags();
    }

    @Override
    protected void restoreState(final BaseFlags state) {
        super.restoreState(state);

        // A null state means nothing was saved, so registered keeps its constructor value of
        // false.
        if (state == null) {
            return;
        }
        // The cast relies on the saved state being the EnabledFlags built by createState or
        // createDefaultState.
        registered = ((EnabledFlags) state).enabled;
    }

    @Override
    protected void initFromState(final BaseFlags state) {
        super.initFromState(state);

        // Every lookup here needs the inflated layout, so this must run after getView() returns
        // the fragment's view.
        emailField = (CustomErrorEditText) getView().findViewById(R.id.email);
        emailFrame = (CustomErrorEditLayout) getView().findViewById(R.id.email_frame);
        passwordField = (CustomErrorEditText) getView().findViewById(R.id.password);
        passwordFrame = (CustomErrorEditLayout) getView().findViewById(R.id.password_frame);

        firstNameField = (CustomErrorEditText) getView().findViewById(R.id.first_name);
        firstNameFrame = (CustomErrorEditLayout) getView().findViewById(R.id.first_name_frame);

        lastNameField = (CustomErrorEditText) getView().findViewById(R.id.last_name);
        lastNameFrame = (CustomErrorEditLayout) getView().findViewById(R.id.last_name_frame);

        phoneNumberField = (CustomErrorEditText) getView().findViewById(R.id.phone_number);
        phoneNumberFrame = (CustomErrorEditLayout) getView().findViewById(R.id.phone_number_frame);

        // On the phone field, the keyboard's done action or an action id equal to R.id.sign_in
        // only hides the keyboard and consumes the event; it does not submit the form. Any other
        // action returns false so the default handling runs.
        phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id,
                                          final KeyEvent keyEvent) {
                if (id == R.id.sign_in || id == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });

        tacCheckBox = (CheckBox) getView().findViewById(R.id.tac_checkbox);

        tacButton = (Button) getView().findViewById(R.id.tac);
        tacButton.setOnClickListener(this);

        registerButton = (Button) getView().findViewById(R.id.register);
        registerButton.setOnClickListener(this);

        signInButton = (Button) getView().findViewById(R.id.sign_in);
        signInButton.setOnClickListener(this);

        // Each watcher calls validateField after every edit, which removes that field's error as
        // soon as its text passes the same check attemptRegister used.
        firstNameField.addTextChangedListener(new ErrorClearingWatcher(firstNameField,
                firstNameFrame));

        lastNameField.addTextChangedListener(new ErrorClearingWatcher(lastNameField,
                lastNameFrame));

        phoneNumberField.addTextChangedListener(new ErrorClearingWatcher(phoneNumberField,
                phoneNumberFrame));

        emailField.addTextChangedListener(new ErrorClearingWatcher(emailField,
                emailFrame));

        passwordField.addTextChangedListener(new ErrorClearingWatcher(passwordField,
                passwordFrame));
    }

    @Override
    protected EnabledFlags createState() {
        // super builds the base state; the cast matches createDefaultState, and registered is
        // copied into enabled for restoreState to read back.
        final EnabledFlags state = (EnabledFlags) super.createState();
        state.enabled = registered;

        return state;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_register;
    }

    @Override
    public void onEvent(final RemoteTask task) {
        // Only Register results are handled, but dismissDialog runs for every event, so the
        // loading dialog closes whatever result arrives.
        switch (task.getType()) {
            case Register:
                onRegisterResult((DefaultTask) task);
                break;
            default:
                break;
        }

        dismissDialog();
    }

    @Override
    public String getName() {
        return "RegisterFragment";
    }

    @Override
    public void onClick(final View view) {
        if (controller == null) {
            return;
        }

        if (!controller.isActive()) {
            return;
        }

        // retainState is false from disableInputs until enableInputs, so clicks are dropped while
        // a request is pending and after a successful registration.
        if (!retainState) {
            return;
        }

        switch (view.getId()) {
            case R.id.register:
                attemptRegister();
                break;
            case R.id.sign_in:
                openSignIn();
                break;
            case R.id.tac:
                openTermsUrl();
                break;
        }
    }

    @Override
    public void onFragmentRemoved(androidx.fragment.app.DialogFragment fragment) {
        if (controller == null) {
            return;
        }

        // Any removed dialog fragment triggers this check. Only when registered is true is the
        // user marked registered in loadingState and sent to the content; otherwise nothing
        // happens.
        if (registered) {
            loadingState.setUserRegistered(true);
            TournamentNavigator.openContent(getDialogController());
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.Register;
    }

    /**
     * This only removes errors: a field whose text becomes valid loses its error, but invalid text
     * never adds one while typing. Errors are added only by attemptRegister. For example, an email
     * flagged as invalid is cleared by the keystroke that makes isValidEmail return true.
     */
    @Override
    protected void validateField(EditText field, CustomErrorEditLayout layout) {
        switch (field.getId()) {
            case R.id.email:
                // The switch uses the field's id to pick the case, then reads the text from the
                // member field, not from the field parameter.
                final String email = emailField.getText().toString();
                if (!TextUtils.isEmpty(email) && AppUtils.isValidEmail(email)) {
                    ToolbarHelper.showError(null, emailFrame, emailField);
                }
                break;
            case R.id.password:
                final String password = passwordField.getText().toString();
                if (!TextUtils.isEmpty(password) && AppUtils.isPasswordLengthValid(password)) {
                    ToolbarHelper.showError(null, passwordFrame, passwordField);
                }
                break;
            case R.id.first_name:
                final String firstName = firstNameField.getText().toString();
                if (!TextUtils.isEmpty(firstName) && AppUtils.isFilled(firstName)) {
                    ToolbarHelper.showError(null, firstNameFrame, firstNameField);
                }
                break;
            case R.id.last_name:
                final String lastName = lastNameField.getText().toString();
                if (!TextUtils.isEmpty(lastName) && AppUtils.isTextPresent(lastName)) {
                    ToolbarHelper.showError(null, lastNameFrame, lastNameField);
                }
                break;
            case R.id.phone_number:
                final String phone = phoneNumberField.getText().toString();
                if (!TextUtils.isEmpty(phone) && AppUtils.isValidPhone(phone)) {
                    ToolbarHelper.showError(null, phoneNumberFrame, phoneNumberField);
                }
                break;
        }
    }
}
