package app.host;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

/** The host activity as its screens see it. */
public interface ActivityCallbacks {
    Context getContext();

    void showDialog(DialogFragment dialog);
}
