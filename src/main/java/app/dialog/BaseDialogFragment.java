/*
 * Shared base for the dialog fragments here. On attach it casts the host context to
 * FragmentActionHandler and creates a UserPreferences instance, and on detach it clears the
 * handler. Subclasses report button presses through listener, which is set only between onAttach
 * and onDetach. The ActivityListener callbacks do nothing here, and getName returns the runtime
 * class's simple name.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;

import app.fragments.FragmentActionHandler;
import app.leaderboard.responses.RemoteTask;
import app.listeners.ActivityListener;
import w7.UserPreferences;

public class BaseDialogFragment extends DialogFragment implements ActivityListener {

    protected UserPreferences preferences;
    protected FragmentActionHandler listener;

    /**
     * Throws ClassCastException when the host does not implement FragmentActionHandler; subclasses
     * that override this call super first and then cast further interfaces.
     */
    protected void attachListener(Context context) {
        try {
            listener = (FragmentActionHandler) context;
            preferences = new UserPreferences();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IInfoDialogListener");
        }
    }



    @Override
    public void onRefreshRequested(boolean isPullToRefresh) {

    }

    @Override
    public void onTaskResult(RemoteTask task) {

    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        attachListener(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
