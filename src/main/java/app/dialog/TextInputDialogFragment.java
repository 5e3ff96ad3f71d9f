/*
 * Collects one line of free text for a form field such as an address part, email or phone number,
 * and keeps the dialog open until the text passes that field's check. onCreate reads the FormField
 * type into fieldType. onCreateDialog inflates a layout chosen by createInputView and keeps
 * references to its edit text and wrapping layout. onStart, which runs after the dialog is shown,
 * replaces the OK button's click handling with a call to validateField. Valid text goes to the
 * listener's handleText, while Cancel reports through canHandle. These steps share fieldType,
 * editText and editLayout, so they rely on that call order.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.form.FormField;

import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.ToolbarHelper;
import com.lorvebex.android.views.CustomErrorEditLayout;
import com.lorvebex.android.views.CustomErrorEditText;

    public class TextInputDialogFragment extends BaseDialogFragment {

        /**
         * Set in onCreate and read by createInputView and validateField, both of which run later.
         */
        private FormField fieldType;
        private CustomErrorEditText editText;
        private CustomErrorEditLayout editLayout;

        /**
         * Returns true when the text is acceptable for fieldType; on failure it shows an error on
         * the field layout and returns false, so the OK handler leaves the dialog open.
         */
        private boolean validateField() {
            // Clears the previous error first so a corrected value does not keep showing an old
            // message.
            clearError();
            String value = editText.getText().toString();
            switch (fieldType) {
                case Address1: {
                    // Each checked type first rejects empty text with the shared required-field
                    // message, then applies its own AppUtils check with a type-specific message.
                    if (TextUtils.isEmpty(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_field_required), editLayout, editText);
                        return false;
                    } else if (!AppUtils.isNonEmpty(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_invalid_address1), editLayout, editText);
                        return false;
                    }
                    break;
                }
                case Address2: {
                    if (TextUtils.isEmpty(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_field_required), editLayout, editText);
                        return false;
                    } else if (!AppUtils.isAccepted(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_invalid_address2), editLayout, editText);
                        return false;
                    }
                    break;
                }
                case City: {
                    if (TextUtils.isEmpty(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_field_required), editLayout, editText);
                        return false;
                    } else if (!AppUtils.hasCharacters(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_invalid_city), editLayout, editText);
                        return false;
                    }
                    break;
                }
                case ZipCode: {
                    if (TextUtils.isEmpty(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_field_required), editLayout, editText);
                        return false;
                    } else if (!AppUtils.hasValue(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_invalid_zip_cde), editLayout, editText);
                        return false;
                    }
                    break;
                }
                case Email: {
                    if (TextUtils.isEmpty(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_field_required), editLayout, editText);
                        return false;
                    } else if (!AppUtils.isValidEmail(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_invalid_email), editLayout, editText);
                        return false;
                    }
                    break;
                }
                case MobileNumber: {
                    if (TextUtils.isEmpty(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_field_required), editLayout, editText);
                        return false;
                    } else if (!AppUtils.isValidPhone(value)) {
                        ToolbarHelper.showFieldError(getString(R.string.error_invalid_phone_number), editLayout, editText);
                        return false;
                    }
                    break;
                }
                // State and any other type not listed are accepted without a check, including
                // empty text.
                default:
                    break;
            }
            return true;
        }

        /**
         * Mobile number and email each get their own layout; every other type shares the address
         * layout, with a hint set by type. Each layout must contain views with the ids edit and
         * edit_frame, because onCreateDialog looks both up and casts them.
         */
        private View createInputView() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View inputView;
            switch (fieldType) {
                case MobileNumber: {
                    inputView = inflater.inflate(R.layout.dialog_fragment_phone_input, null);
                    break;
                }
                case Email:
                    inputView = inflater.inflate(R.layout.dialog_fragment_email_input, null);
                    break;
                default: {
                    inputView = inflater.inflate(R.layout.dialog_fragment_address_input, null);
                    // This local layout only receives the hint; the editLayout field is looked up
                    // again from the same id in onCreateDialog.
                    CustomErrorEditLayout editLayout = (CustomErrorEditLayout)inputView.findViewById(R.id.edit_frame);
                    switch (fieldType) {
                        case Address1:
                            editLayout.setHint(getString(R.string.settings_pi_address1));
                            break;
                        case Address2:
                            editLayout.setHint(getString(R.string.settings_pi_address2));
                            break;
                        case City:
                            editLayout.setHint(getString(R.string.settings_pi_city));
                            break;
                        case State:
                            editLayout.setHint(getString(R.string.settings_pi_state));
                            break;
                        case ZipCode:
                            editLayout.setHint(getString(R.string.settings_pi_zip));
                            break;
                        default:
                            break;
                    }
                }
            }
            return inputView;
        }

        public static TextInputDialogFragment newInstance(String message, String current, FormField fieldType) {
            TextInputDialogFragment fragment = new TextInputDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            bundle.putString("current", current);
            bundle.putSerializable("type", fieldType);
            fragment.setArguments(bundle);
            return fragment;
        }

        private void clearError() {
            editText.setError(null);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read here, before onCreateDialog runs, so fieldType is ready when createInputView
            // switches on it.
            FormField type = (FormField) getArguments().get("type");
            fieldType = type;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            String message = getArguments().getString("msg");
            String current = getArguments().getString("current");
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.AppTheme_Light));
            View inputView = createInputView();
            editText = (CustomErrorEditText) inputView.findViewById(R.id.edit);
            editText.requestFocus();
            editLayout = (CustomErrorEditLayout) inputView.findViewById(R.id.edit_frame);
            // Prefills the stored value so the user edits the current entry; a null value leaves
            // the field empty.
            editText.setText(current);
            builder.setView(inputView);
            builder.setMessage(message)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // handled in onStart so the dialog stays open while input is invalid
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Focus is cleared before cancelling, and afterwards canHandle is
                            // called with this fragment while nothing goes to handleText.
                            editText.clearFocus();
                            editLayout.clearFocus();
                            dialog.cancel();
                            listener.canHandle(TextInputDialogFragment.this);
                        }
                    })
                    .setCancelable(false);
            // Create the AlertDialog object and return it
            return builder.create();
        }

        @Override
        public void onStart() {
            // super.onStart shows the dialog, so the buttons exist only after this call and
            // getButton would not find them before it.
            super.onStart();
            final AlertDialog dialog = (AlertDialog) getDialog();
            // getDialog is null when the fragment is not shown as a dialog, in which case there is
            // no button to wire.
            if (dialog != null) {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Setting the listener on the Button itself bypasses the dialog's automatic
                // dismiss, so an invalid entry leaves the dialog open with its error showing.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validateField()) {
                            // The text goes to the listener before the dialog is cancelled, and
                            // focus is cleared the same way as on Cancel.
                            listener.handleText(TextInputDialogFragment.this, editText.getText().toString());
                            editText.clearFocus();
                            editLayout.clearFocus();
                            dialog.cancel();
                        }
                    }
                });
            }
        }
    }
