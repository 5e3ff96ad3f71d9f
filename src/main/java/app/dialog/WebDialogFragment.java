/*
 * Shows a web page inside an alert dialog. The factory stores the URL in the arguments, and
 * onCreateDialog inflates the web layout, loads that URL into its WebView and adds a single OK
 * button. Pressing OK calls the listener's canHandle with this fragment, after which the builder's
 * default button handling closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.lorvebex.android.R;

    public class WebDialogFragment extends BaseDialogFragment {

        public static WebDialogFragment newInstance(String url) {
            WebDialogFragment fragment = new WebDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            String url = getArguments().getString("url", null);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.AppTheme_Light));
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View inputView = inflater.inflate(R.layout.dialog_fragment_web, null);
            builder.setView(inputView);
            WebView webView = (WebView) inputView.findViewById(R.id.webview);
            webView.loadUrl(url);
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.canHandle(WebDialogFragment.this);
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
