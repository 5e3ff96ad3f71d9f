/*
 * Sign-in form: validates the email and then the password, shows a loading dialog and sends a
 * LoginUserTask through the controller. onEvent routes the Login result to onLoginResult, which
 * opens the content on success, or re-enables the form and shows the error. Before sending,
 * submitLogin strips a stage marker from the email and records in UserPreferences which marker was
 * found. The register and forgot-password buttons open other screens through TournamentNavigator,
 * and each field's ErrorClearingWatcher clears its error once the text becomes valid.
 */
package app.base;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;
import com.lorvebex.android.views.CustomErrorEditLayout;
import com.lorvebex.android.views.CustomErrorEditText;

import app.leaderboard.responses.PlainTask;
import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.navigation.TournamentNavigator;
import w7.UserPreferences;
import app.screens.ScreenType;
import app.tasks.LoginUserTask;

public class SignInFragment extends TextFieldFragment<BaseFlags>
        implements View.OnClickListener {

    /**
     * signInButton and forgotPasswordButton are disabled while a login is pending; signUpButton is
     * never disabled.
     */
    private Button signInButton;
    private Button signUpButton;
    private Button forgotPasswordButton;

    private CustomErrorEditLayout emailFrame;
    private CustomErrorEditLayout passwordFrame;

    private CustomErrorEditText emailField;
    private CustomErrorEditText passwordField;

    public SignInFragment() {
    }

    /**
     * Called only after a failed login; a successful one navigates away and leaves the form
     * disabled.
     */
    private void enableInputs() {
        emailField.setEnabled(true);
        emailFrame.setEnabled(true);
        passwordField.setEnabled(true);
        passwordFrame.setEnabled(true);
        signInButton.setEnabled(true);
        forgotPasswordButton.setEnabled(true);
    }

    private void openForgotPassword() {
        TournamentNavigator.openFirstActionTaker(getDialogController());
    }

    private void onLoginResult(final PlainTask task) {
        if (task.isSuccess()) {
            TournamentNavigator.openContent(getDialogController());
            return;
        }

        enableInputs();
        controller.showMessage(task.getErrorMessage());
    }

    private void openRegister() {
        TournamentNavigator.openThirdActionTaker(getDialogController());
    }

    /**
     * email is not final because a stage marker may be removed from it before the task is built.
     */
    private void submitLogin(String email, final String password) {
        disableInputs();

        // At most one stage flag ends up true. ##STG3 and ##STG2 are tested before ##STG because
        // ##STG is a prefix of both: testing it first would strip only those five characters from
        // an email ending in ##STG3 and leave the 3 behind. An email ending in ##STG2 loses those
        // six characters and sets only stage2.
        boolean stage1 = false;
        boolean stage2 = false;
        boolean stage3 = false;

        if (email.contains("##STG3")) {
            email = email.replace("##STG3", "");
            stage3 = true;
        } else if (email.contains("##STG2")) {
            email = email.replace("##STG2", "");
            stage2 = true;
        } else if (email.contains("##STG")) {
            email = email.replace("##STG", "");
            stage1 = true;
        }

        // All three setters run on every login, so a login without a marker writes false to each
        // forced-stage flag.
        final UserPreferences pref = new UserPreferences();
        pref.setForceStage(stage1);
        pref.setForceStage2(stage2);
        pref.setForceStage3(stage3);

        // The task gets the email with any marker removed, tagged with this fragment's name for
        // the isTaskRunning check in attemptLogin.
        final LoginUserTask task = new LoginUserTask(getName(), email, password);
        controller.execute(task);
    }

    private void clearErrors() {
        emailFrame.setError(null);
        emailField.setError(null);
        passwordFrame.setError(null);
        passwordField.setError(null);
    }

    private void attemptLogin() {
        // Reached only from onClick, which has already returned if controller is null. A login
        // still running for this fragment makes the click a no-op.
        if (controller.isTaskRunning(getName(), LoginUserTask.getTag())) {
            return;
        }

        // Reset errors.
        clearErrors();

        // Store values at the time of the login attempt.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        // An else-if chain: at most one error per attempt, in the order empty email, malformed
        // email, then password. Every failing branch sets focusView, so it is non-null whenever
        // cancel is true.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(email)) {
            ToolbarHelper.showError(getString(R.string.error_field_required), emailFrame,
                    emailField);

            focusView = emailField;
            cancel = true;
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
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showLoadingDialog();
            submitLogin(email, password);
        }
    }

    /**
     * Unlike RegisterFragment this does not touch retainState; repeated logins are blocked by the
     * disabled sign-in button and by the isTaskRunning check instead.
     */
    private void disableInputs() {
        emailField.setEnabled(false);
        emailFrame.setEnabled(false);
        passwordField.setEnabled(false);
        passwordFrame.setEnabled(false);
        signInButton.setEnabled(false);
        forgotPasswordButton.setEnabled(false);
    }

    @Override
    protected BaseFlags createDefaultState() {
        return new BaseFlags();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_sign_in;
    }

    @Override
    public void onEvent(final RemoteTask task) {
        // Only Login results are handled, but dismissDialog runs for every event, so the loading
        // dialog closes whatever result arrives.
        switch (task.getType()) {
            case Login:
                onLoginResult((PlainTask) task);
                break;
            default:
                break;
        }

        dismissDialog();
    }

    @Override
    protected void initFromState(final BaseFlags state) {
        super.initFromState(state);

        signInButton = (Button) getView().findViewById(R.id.sign_in);
        signInButton.setOnClickListener(this);

        forgotPasswordButton = (Button) getView().findViewById(R.id.forgot_password);
        forgotPasswordButton.setOnClickListener(this);

        signUpButton = (Button) getView().findViewById(R.id.register);
        signUpButton.setOnClickListener(this);

        emailField = (CustomErrorEditText) getView().findViewById(R.id.email);
        emailFrame = (CustomErrorEditLayout) getView().findViewById(R.id.email_frame);
        passwordField = (CustomErrorEditText) getView().findViewById(R.id.password);
        passwordFrame = (CustomErrorEditLayout) getView().findViewById(R.id.password_frame);

        // On the password field, the done action or an action id equal to R.id.sign_in only hides
        // the keyboard and consumes the event; login still needs the sign-in button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

        emailField.addTextChangedListener(new ErrorClearingWatcher(emailField, emailFrame));
        passwordField.addTextChangedListener(new ErrorClearingWatcher(passwordField,
                passwordFrame));
    }

    @Override
    public String getName() {
        return "SignInFragment";
    }

    /**
     * There is no retainState check here; during a pending login the disabled buttons and
     * attemptLogin's running-task check stop repeats.
     */
    @Override
    public void onClick(final View view) {
        if (controller == null) {
            return;
        }

        if (!controller.isActive()) {
            return;
        }

        switch (view.getId()) {
            case R.id.register:
                openRegister();
                break;
            case R.id.forgot_password:
                openForgotPassword();
                break;
            case R.id.sign_in:
                attemptLogin();
                break;
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.SignIn;
    }

    /**
     * This only removes errors once a field's text passes the same check attemptLogin used; errors
     * themselves are added only by attemptLogin.
     */
    @Override
    protected void validateField(EditText field, CustomErrorEditLayout layout) {
        switch (field.getId()) {
            case R.id.email:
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
        }
    }
}
