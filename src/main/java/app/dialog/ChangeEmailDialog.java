/*
 * Shows a dialog with a phone-number button and an email button. A press on either reports an
 * index to the host's FragmentActionHandler: 0 for phone number and 1 for email. The OK button
 * calls canHandle instead. The FormField given to newInstance is kept in the arguments under
 * "type".
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.form.FormField;
import com.lorvebex.android.R;

public class ChangeEmailDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Arguments go into a Bundle rather than fields so the framework can rebuild the fragment with
     * them after recreation; putSerializable needs FormField to be Serializable.
     */
    public static ChangeEmailDialog newInstance(FormField type) {
        ChangeEmailDialog changeEmailDialog = new ChangeEmailDialog();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        changeEmailDialog.setArguments(args);
        return changeEmailDialog;
    }

    @Override
    public void onClick(View view) {
        // Only the two button ids are handled; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.phone_number:
                listener.handleIndex(this,0);
                break;
            case R.id.email:
                listener.handleIndex(this, 1);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(),
                        R.style.AppTheme_Light));
        View v = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.dialog_fragment_change_email_info, null);

        builder.setView(v);

        Button phoneBtn = (Button) v.findViewById(R.id.phone_number);
        Button emailBtn = (Button) v.findViewById(R.id.email);
        phoneBtn.setOnClickListener(this);
        emailBtn.setOnClickListener(this);

        // Being cancelable lets a back press or outside tap close the dialog without calling
        // canHandle.
        builder.setTitle("Change email")
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.canHandle(ChangeEmailDialog.this);
                    }
                }).setCancelable(true);
        return builder.create();
    }
}
