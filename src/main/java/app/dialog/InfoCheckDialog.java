/*
 * Shows a message with a checkbox bound to a boolean user preference, named by the key passed to
 * newInstance. The preference store is created in onCreate, and the key is read from the arguments
 * in onCreateDialog. Every checkbox change writes to the store at once, so the stored value
 * follows the box even if OK is never pressed. OK calls canHandle on the host handler.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import w7.UserPreferences;
import com.lorvebex.android.R;

public class InfoCheckDialog extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {


    private String preferencesKey = null;
    /**
     * Kept apart from the inherited preferences field. It is created in onCreate, which runs
     * before onCreateDialog reads the stored value.
     */
    private UserPreferences preferences2;

    public static InfoCheckDialog newInstance(String title, String msg, String prefKey) {
        InfoCheckDialog infoDialog = new InfoCheckDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);

        // A null key is rejected when the dialog is built, so the later read and write always have
        // a key to use.
        if(prefKey == null)
            throw new RuntimeException("Cannot instantiate InfoDialogFutureCancelableFragment without preferencesKey");

        args.putString("preferencesKey", prefKey);

        infoDialog.setArguments(args);
        return infoDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Guards the case where the key has not yet been read from the arguments.
        if(preferencesKey != null) {
            preferences2.setBooleanPrefByKey(preferencesKey, b);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.preferences2 = new UserPreferences();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String msg = getArguments().getString("msg");
        String title =  getArguments().getString("title");
        this.preferencesKey = getArguments().getString("preferencesKey");
        AlertDialog.Builder builder = new
                AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                R.style.DialogTheme));

        View checkboxLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fragment_info_check, null);

        builder.setView(checkboxLayout);

        CheckBox cb = (CheckBox) checkboxLayout.findViewById(R.id.invite_participants);
        // The box starts checked when nothing has been stored under the key.
        cb.setChecked( preferences2.getBooleanPrefOrDefault(preferencesKey, true) );

        // The listener is attached after setChecked, so setting the initial state is not written
        // back as a user change.
        cb.setOnCheckedChangeListener(this);


        // The title is optional; without one the dialog shows only the message and checkbox.
        if(title != null) {
            builder.setTitle(title);
        }



        builder.setMessage(msg)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.canHandle(InfoCheckDialog.this);
                    }
                })
                .setCancelable(false);

        return builder.create();
    }
}
