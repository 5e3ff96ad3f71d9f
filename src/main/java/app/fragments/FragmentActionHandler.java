package app.fragments;

import androidx.fragment.app.k_2;

/**
 * Each handle method takes one kind of value and returns a boolean.
 */
public interface FragmentActionHandler {
    boolean canHandle(k_2 fragment);

    void onHandled(k_2 fragment);

    boolean handleFlag(k_2 fragment, boolean flag);

    boolean handleIndex(k_2 fragment, int index);

    boolean handleText(k_2 fragment, String text);

    boolean handleValue(k_2 fragment, Object value);
}
