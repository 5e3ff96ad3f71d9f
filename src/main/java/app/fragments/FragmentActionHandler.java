/*
 * Declares a contract keyed on a DialogFragment: a boolean check, a completion callback, and
 * boolean-returning methods taking a flag, index, text or object.
 */
package app.fragments;

import androidx.fragment.app.DialogFragment;

public interface FragmentActionHandler {
    boolean canHandle(DialogFragment fragment);

    void onHandled(DialogFragment fragment);

    boolean handleFlag(DialogFragment fragment, boolean flag);

    boolean handleIndex(DialogFragment fragment, int index);

    boolean handleText(DialogFragment fragment, String text);

    boolean handleValue(DialogFragment fragment, Object value);
}
