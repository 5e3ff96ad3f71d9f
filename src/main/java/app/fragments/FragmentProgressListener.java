/*
 * Declares one callback reporting a long value under a string key for a dialog fragment.
 */
package app.fragments;

import androidx.fragment.app.DialogFragment;

public interface FragmentProgressListener {
    void onProgress(DialogFragment fragment, String key, long value);
}
