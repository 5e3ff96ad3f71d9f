package app.fragments;

import androidx.fragment.app.k_2;

/**
 * Reports a long value under a string key for the given fragment.
 */
public interface FragmentProgressListener {
    void onProgress(k_2 fragment, String key, long value);
}
