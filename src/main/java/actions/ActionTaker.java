package actions;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.screens.ScreenType;

import com.lorvebex.android.model.Tournament;

/**
 * A screen as its host activity sees it: a fragment that takes the results of tasks and dialogs,
 * key presses and data changes addressed to it by name.
 */
public interface ActionTaker {
    String getName();

    ScreenType getFragmentType();

    Fragment asFragment();

    /** The flags the host keeps for this screen across recreation. */
    BaseFlags getState();

    boolean isEnabledFlag();

    boolean isOptionEnabled();

    boolean isRetained();

    boolean isLocked();

    boolean isBackEnabled();

    boolean keepAlive();

    void setTournament(Tournament tournament);

    void setArgs(Bundle args);

    Bundle getArgumentsBundle();

    /** A task addressed to this screen has finished. */
    void onEvent(RemoteTask task);

    void onResult(ActivityResult result);

    /** The host's data changed: true when the user is still logged in. */
    void onResultWithIntent(boolean success, Intent intent);

    void onTitleChanged(String title);

    void onVisibilityChanged(boolean visible);

    boolean onKeyDown(int keyCode, KeyEvent event);

    /** The host replaces this screen with another one. */
    void onStopped();

    /** The screen is an ActionTakerHost whose child screens take task results too. */
    default boolean hasChildFragments() {
        return false;
    }

    // Results of dialogs shown by this screen.

    void onFragmentEvent(DialogFragment dialog, Object value);

    void onFragmentTag(DialogFragment dialog, String text);

    void onFragmentChanged(DialogFragment dialog, int index);

    void onFragmentToggled(DialogFragment dialog, boolean flag);

    void onFragmentRecreate(DialogFragment dialog, String key, long value);

    void onFragmentAdded(DialogFragment dialog);

    void onFragmentRemoved(DialogFragment dialog);
}
