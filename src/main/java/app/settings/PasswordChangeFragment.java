/*
 * Lets the user set a new password by typing it twice. Tapping the change button runs
 * validateAndSubmit, which either marks field errors or disables the fields, shows a loading
 * dialog and runs a ChangePasswordTask through controller. The task's result arrives as a
 * RemoteTask event, which onEvent passes to onPasswordChanged to dismiss the dialog and report
 * success or the error. onFragmentRemoved then enables the fields again, unless the removed
 * dialog's int_type argument is 1, which goes back instead.
 */
package app.settings;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Toast;

import app.base.TextFieldFragment;
import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.tasks.ChangePasswordTask;
import app.host.ActivityCallbacks;
import app.screens.ScreenType;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;
import com.lorvebex.android.views.CustomErrorEditLayout;
import com.lorvebex.android.views.CustomErrorEditText;

public class PasswordChangeFragment extends ToolbarFragment<BaseFlags> implements View.OnClickListener {

  private Button changeButton;
  private CustomErrorEditText passwordInput;
  private CustomErrorEditLayout passwordLayout;
  private CustomErrorEditText confirmInput;
  private CustomErrorEditLayout confirmLayout;

  private void enableFields() {
    passwordInput.setEnabled(true);
    passwordLayout.setEnabled(true);
    confirmInput.setEnabled(true);
    confirmLayout.setEnabled(true);
  }

  private void submitPassword(String password) {
    showLoadingDialog();
    disableFields();

    final ChangePasswordTask task = new ChangePasswordTask(getName(), password);
    controller.execute(task);
  }

  private void clearErrors() {
    passwordLayout.setError(null);
    passwordInput.setError(null);
    confirmLayout.setError(null);
    confirmInput.setError(null);
  }

  private void validateAndSubmit() {
    // A second tap while this fragment's ChangePasswordTask is still running is ignored, so only
    // one request is in flight.
    if (controller.isTaskRunning(getName(), ChangePasswordTask.getTag())) {
      return;
    }
    clearErrors();

    View focus = null;
    boolean cancel = false;

    String password = passwordInput.getText().toString();
    String confirm = confirmInput.getText().toString();

    // All three checks run instead of stopping at the first, so every failing field shows an
    // error, and focus ends on the last one that failed. For example, a valid password with a
    // different confirmation flags only the confirm field with the mismatch message. An invalid
    // password typed identically in both fields flags both fields, and focus goes to confirm.
    if (TextUtils.isEmpty(password) || !AppUtils.isPasswordLengthValid(password)) {
      ToolbarHelper.showFieldError(getString(R.string.error_invalid_password), passwordLayout, passwordInput);
      focus = passwordInput;
      cancel =true;
    }

    if (TextUtils.isEmpty(confirm) || !AppUtils.isPasswordLengthValid(confirm)) {
      ToolbarHelper.showFieldError(getString(R.string.error_invalid_password), confirmLayout, confirmInput);
      focus = confirmInput;
      cancel = true;
    }

    if (!password.equals(confirm)) {
      ToolbarHelper.showFieldError(getString(R.string.error_passwords_dont_match), confirmLayout, confirmInput);
      focus = confirmInput;
      cancel = true;
    }

    // cancel is set only together with focus, so focus is not null here.
    if (cancel) {
      focus.requestFocus();
    } else {
      submitPassword(password);
    }
  }

  private void disableFields() {
    passwordInput.setEnabled(false);
    passwordLayout.setEnabled(false);
    confirmInput.setEnabled(false);
    confirmLayout.setEnabled(false);
  }

  @Override
  protected String getDialogTitle() {
    return null;
  }

  public void onPasswordChanged(RemoteTask task) {
    dismissDialog();

    if (task.isSuccess()) {
      Toast.makeText(getActivity(), getString(R.string.password_change_success), Toast.LENGTH_LONG).show();
    } else {
      controller.showError(task.getErrorMessage());
    }
  }

  @Override
  protected BaseFlags createDefaultState() {
    return new BaseFlags();
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_password_change;
  }

  @Override
  public void onEvent(RemoteTask event) {
    // Event types other than ChangePassword are ignored.
    switch (event.getType()) {
      case ChangePassword:
        onPasswordChanged(event);
        break;
    }
  }

  @Override
  protected void initFromState(BaseFlags flags) {
    super.initFromState(flags);

    changeButton = (Button) getView().findViewById(R.id.change);

    passwordInput = (CustomErrorEditText) getView().findViewById(R.id.password);
    passwordLayout = (CustomErrorEditLayout) getView().findViewById(R.id.password_frame);
    confirmInput = (CustomErrorEditText) getView().findViewById(R.id.password_confirm);
    confirmLayout = (CustomErrorEditLayout) getView().findViewById(R.id.password_confirm_frame);

    // Done, or the sign_in action id, only hides the keyboard and consumes the action; submitting
    // still needs the button.
    confirmInput.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == R.id.sign_in || actionId == EditorInfo.IME_ACTION_DONE) {
        AppUtils.hideKeyboard(getActivity());
        return true;
      }
      return false;
    });

    passwordInput.addTextChangedListener(new TextFieldFragment.ErrorClearingWatcher(passwordInput, passwordLayout));
    confirmInput.addTextChangedListener(new TextFieldFragment.ErrorClearingWatcher(confirmInput, confirmLayout));
    changeButton.setOnClickListener(this);
  }

  @Override
  public String getName() {
    return "SettingsPasswordChangeFragment";
  }

  @Override
  public void onClick(View view) {
    // Clicks are dropped when there is no controller or it is not active.
    ActivityCallbacks host = controller;
    if (host == null) {
      return;
    }
    if (!host.isActive()) {
      return;
    }

    if (view.getId() == R.id.change) {
      validateAndSubmit();
    }
  }

  @Override
  public void onFragmentRemoved(androidx.fragment.app.DialogFragment fragment) {
    // A removed dialog without arguments leaves the fields as they are.
    if (fragment.getArguments() != null) {
      int type = fragment.getArguments().getInt("int_type");
      if (type == 1) {
        controller.onBackPressed();
      } else {
        enableFields();
      }
    }
  }

  @Override
  public ScreenType getFragmentType() {
    return ScreenType.SettingsChangePassword;
  }
}
