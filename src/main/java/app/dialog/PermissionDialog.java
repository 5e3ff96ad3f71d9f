/*
 * Shows a non-cancelable message asking the user to change permissions. Its single button passes
 * the permission names given to newInstance to the host activity, which must implement
 * PermissionChangeListener. It extends DialogFragment directly, not the shared base, so it does
 * its own attach-time cast.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorvebex.android.R;

public class PermissionDialog extends DialogFragment {

    PermissionChangeListener listener;

    public static PermissionDialog newInstance(String errorMsg, String[] permissions) {
        Bundle args = new Bundle();
        PermissionDialog pd = new PermissionDialog();
        args.putString("msg", errorMsg);
        args.putStringArray("permissions", permissions);
        pd.setArguments(args);
        return pd;
    }

    /**
     * Throws ClassCastException when the host does not implement PermissionChangeListener.
     */
    protected void attachListener(Context context) {
        try {
            listener = (PermissionChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RegInfoDialogListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        attachListener(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        getResources();

        builder.setMessage(getArguments().getString("msg"))
                .setTitle(R.string.perm_dialog_title)
                .setPositiveButton(R.string.perm_dialog_change, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The permission names are read from the arguments at click time, so they survive
                // recreation of the fragment.
                listener.changePermissions(getArguments().getStringArray("permissions"));
            }
        });


        Dialog dialog = builder.create();
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Implemented by the host; it receives the permission names stored by newInstance.
     */
    public interface PermissionChangeListener {
        void changePermissions(String[] permissions);
    }
}
