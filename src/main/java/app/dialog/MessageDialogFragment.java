/*
 * Builds simple confirmation dialogs whose text and button labels travel in the fragment's
 * arguments Bundle. Each static factory creates the fragment and stores strings under the keys
 * "msg", "title", "positive_btn", "negative_btn" and, for one factory, "tag", plus a "cancelable"
 * flag. onCreateDialog reads those same keys back when the dialog is built, so the key spellings
 * in both places must stay in step. Choosing a button reports a boolean through the listener's
 * handleFlag, with this fragment as the source.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.lorvebex.android.R;

    public class MessageDialogFragment extends BaseDialogFragment {

        /**
         * Stores only the message, so the dialog keeps the theme's default title, uses the
         * dialog_yes and dialog_no labels, and cannot be cancelled by back or an outside touch.
         */
        public static MessageDialogFragment newMessageInstance(String message) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            fragment.setArguments(bundle);
            return fragment;
        }

        public static MessageDialogFragment newInstanceWithButtons(String title, String message, String positive, String negative) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("msg", message);
            bundle.putString("positive_btn", positive);
            bundle.putString("negative_btn", negative);
            fragment.setArguments(bundle);
            return fragment;
        }

        public static MessageDialogFragment newInstanceWithTag(String title, String message, String positive, String negative, String tag) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("msg", message);
            bundle.putString("positive_btn", positive);
            bundle.putString("negative_btn", negative);
            bundle.putString("tag", tag);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Leaves both button labels unset, so onCreateDialog falls back to dialog_yes and
         * dialog_no; passing cancelable true is the only way these factories let the dialog close
         * without a button.
         */
        public static MessageDialogFragment newInstanceCancelable(String title, String message, boolean cancelable) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", message);
            bundle.putString("title", title);
            bundle.putBoolean("cancelable", cancelable);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String message = getArguments().getString("msg");
            String title = getArguments().getString("title");
            boolean cancelable = getArguments().getBoolean("cancelable", false);
            String positive = getArguments().getString("positive_btn");
            // A missing label, including one passed as null to a factory, falls back to a string
            // resource, so each button still gets text.
            if (positive == null) positive = getString(R.string.dialog_yes);
            String negative = getArguments().getString("negative_btn");
            if (negative == null) negative = getString(R.string.dialog_no);
            final String finalPositive = positive;
            final String finalNegative = negative;

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.DialogTheme));

            // add title if present, else use default in theme
            if(title != null)   {
                builder.setTitle(title);
            }

            builder.setMessage(message)
                    .setPositiveButton(finalPositive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            listener.handleFlag(MessageDialogFragment.this, true);
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(finalNegative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The caller's negative text sits on the neutral button slot rather
                            // than the negative one; choosing it reports false, then cancels
                            // rather than dismisses the dialog.
                            listener.handleFlag(MessageDialogFragment.this, false);
                            dialog.cancel();
                        }
                    });
            builder.setCancelable(cancelable);
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
