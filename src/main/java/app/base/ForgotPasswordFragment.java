/*
 * Collects an email address and asks for a password reset to be sent to it. A click on the reset
 * button validates the field, shows a loading dialog, disables the inputs and starts a
 * ResetPasswordTask through the controller. The result comes back through onEvent, which closes
 * the loading dialog and then either shows a confirmation and closes the screen, or shows the
 * error and re-enables the inputs. Whether a reset was already sent is kept in the flagged field
 * of the saved FlaggedFlags: createState writes it and restoreState reads it back.
 */
package app.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.util.LinkifyCompat;

import app.leaderboard.responses.RemoteTask;
import app.leaderboard.responses.StringTask;
import app.model.BaseFlags;
import app.model.FlaggedFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.tasks.ResetPasswordTask;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;
import com.lorvebex.android.views.CustomErrorEditLayout;
import com.lorvebex.android.views.CustomErrorEditText;

import java.util.regex.Pattern;

public class ForgotPasswordFragment extends TextFieldFragment<FlaggedFlags> implements View.OnClickListener {

    private Button resetButton;
    private TextView facebookWarning;

    private CustomErrorEditText emailField;

    private CustomErrorEditLayout emailLayout;

    /**
     * Becomes true once the reset task reports success, and is saved and restored with the screen
     * state.
     */
    private boolean hasSent = false;

    /**
     * Locks the field, its frame and the button while a request is in flight, so no second request
     * can be typed or clicked; enableInputs reverses this on failure.
     */
    private void disableInputs() {
        emailField.setEnabled(false);
        emailLayout.setEnabled(false);
        resetButton.setEnabled(false);
    }

    private void enableInputs() {
        emailField.setEnabled(true);
        emailLayout.setEnabled(true);
        resetButton.setEnabled(true);
    }

    private void onResetResult(StringTask response) {
        if (response.isSuccess()) {
            hasSent = true;
            ToolbarHelper.showMessage(getActivity(), R.string.forgotpass_we_sent_you,
                    false);
            // On success the inputs stay disabled, because the screen is dismissed.
            TournamentNavigator.dismissDialog(controller);
        } else {
            controller.showError(response.getErrorMessage());
            enableInputs();
        }
    }

    private void requestReset(String email) {
        // The inputs are disabled before the task starts, and onResetResult re-enables them only
        // on failure.
        disableInputs();
        ResetPasswordTask getInviteRequest =
                new ResetPasswordTask(getName(), email);
        controller.startTask(getInviteRequest);
    }

    private void clearErrors() {
        emailLayout.setError(null);
        emailField.setError(null);
    }

    private void attemptReset() {
        // While a reset task for this screen is running, repeated clicks do nothing.
        if (controller.isTaskRunning(
                getName(), ResetPasswordTask.tag())) {
            return;
        }

        // Reset errors.
        clearErrors();

        // Store values at the time of the reset attempt.
        String email = emailField.getText().toString();

        // cancel and focusView record a failed check; with a single field, any failure focuses the
        // email field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            ToolbarHelper.showFieldError(getString(R.string.error_field_required),
                    emailLayout, emailField);
            focusView = emailField;
            cancel = true;
        } else if (!AppUtils.isValidEmail(email)) {
            ToolbarHelper.showFieldError(getString(R.string.error_invalid_email),
                    emailLayout, emailField);
            focusView = emailField;
            cancel = true;
        }

        // An empty field shows the required error and a value failing isValidEmail shows the
        // invalid error, both focusing the field; only a value passing both checks opens the
        // loading dialog and sends the request.
        if (cancel) {
            focusView.requestFocus();
        } else {
            showLoadingDialog();
            requestReset(email);
        }
    }

    @Override
    protected void restoreState(BaseFlags loadingState) {
        super.restoreState(loadingState);
        // Assumes the saved state is a FlaggedFlags, as produced by createDefaultState and
        // createState.
        hasSent = ((FlaggedFlags) loadingState).flagged;
    }

    @Override
    protected void initFromState(BaseFlags loadingState) {
        super.initFromState(loadingState);
        emailField = (CustomErrorEditText) getView().findViewById(R.id
                .email);
        emailLayout = (CustomErrorEditLayout) getView().findViewById(R.id
                .email_frame);

        facebookWarning = (TextView) getView().findViewById(R.id.facebook_warning);
        // With LITERAL the parentheses and spaces are matched as plain text, not as regex syntax,
        // and the match in the warning view becomes a tel: link.
        LinkifyCompat.addLinks(facebookWarning, Pattern.compile("(555) 010 0100",
                Pattern.LITERAL), "tel:");
        resetButton = (Button) getView().findViewById(R.id.reset_password);
        resetButton.setOnClickListener(this);

        emailField.addTextChangedListener(new ErrorClearingWatcher(emailField, emailLayout));
        ToolbarHelper.showMessage(getActivity(), R.string.forgotpass_enter_email, false);
    }

    @Override
    protected FlaggedFlags createState() {
        // The parent builds the state object and only the sent flag is added here; the cast relies
        // on that object being a FlaggedFlags.
        FlaggedFlags currentFlag = (FlaggedFlags) super.createState();
        currentFlag.flagged = hasSent;
        return currentFlag;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_forgot_password;
    }

    @Override
    public void onEvent(RemoteTask remoteTask) {
        // The loading dialog is closed for every task event, before the event type is checked.
        dismissDialog();
        switch (remoteTask.getType()) {
            case ResetPassword:
                onResetResult((StringTask) remoteTask);
                break;
        }
    }

    @Override
    public String getName() {
        return "ForgotPasswordFragment";
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while no controller is attached or while it is not ready.
        if (controller == null) {
            return;
        }
        if (!controller.isReady()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.reset_password) {
            attemptReset();
        } else if (id == R.id.login) {
            // The login button leaves this screen by dismissing it.
            TournamentNavigator.dismissDialogSafely(controller);
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.ForgotPassword;
    }

    @Override
    protected void validateField(EditText editText, CustomErrorEditLayout frame) {
        // Reads the email field whichever editText is passed in; it only clears the error, when
        // the value is non-empty and valid, and never sets one, since errors are set only by
        // attemptReset.
        String email = emailField.getText().toString();
        if (!TextUtils.isEmpty(email) && AppUtils.isValidEmail(email)) {
            ToolbarHelper.showFieldError(null, emailLayout, emailField);
        }
    }

    @Override
    protected FlaggedFlags createDefaultState() {
        return new FlaggedFlags();
    }
}
