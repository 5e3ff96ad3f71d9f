/*
 * Shows a non-cancelable message dialog, with an optional title, whose positive button calls
 * canHandle on the host handler. The three factories store the message alone, the message plus an
 * int click type, or the message plus a title. onCreateDialog reads title, msg and positive_btn
 * from the arguments.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.lorvebex.android.R;

public class InfoDialog extends BaseDialogFragment {

    public static InfoDialog newInstance(String msg) {
        InfoDialog ifd = new InfoDialog();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        ifd.setArguments(args);
        return ifd;
    }

    /**
     * Stores clickType under "int_type" next to the message for whoever reads the arguments.
     */
    public static InfoDialog newInstanceWithType(String msg, int clickType) {
        InfoDialog ifd = new InfoDialog();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putInt("int_type", clickType);
        ifd.setArguments(args);
        return ifd;
    }

    public static InfoDialog newInstanceWithTitle(String title, String msg) {
        InfoDialog ifd = new InfoDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        ifd.setArguments(args);
        return ifd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String msg = getArguments().getString("msg");
        String title =  getArguments().getString("title");
        String positiveBtn = getArguments().getString("positive_btn");
        AlertDialog.Builder builder = new
                AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                R.style.DialogTheme));

        if(title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(msg);

        // With no positive_btn argument the button uses the OK string resource. Otherwise that
        // text labels it; both paths call canHandle.
        if(positiveBtn == null) {
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.canHandle(InfoDialog.this);
                }
            });
        } else {
            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    listener.canHandle(InfoDialog.this);
                }
            });
        }
        // Back presses and outside taps do not close the dialog, so it closes through the positive
        // button.
        builder.setCancelable(false);
        return builder.create();
    }
}
