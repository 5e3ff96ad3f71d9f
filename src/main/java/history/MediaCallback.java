package history;

import java.util.ArrayDeque;
import java.util.Deque;

import actions.ActionTaker;
import w7.UserPreferences;

/**
 * The screens a single-fragment activity has left behind, newest on top: FragmentNavigator pushes
 * the outgoing taker when a screen is added to the back stack, and back pops it again. It also
 * tells whether the tutorial is still to be shown: until it has been (show_tutorial_media, which
 * TutorialVideoActivity.markShown also sets), the first sign-in opens it.
 */
public class MediaCallback {
    private final Deque<ActionTaker> history = new ArrayDeque<>();

    public void push(ActionTaker taker) {
        history.push(taker);
    }

    /** Takes the newest screen off the stack, or null when it is empty. */
    public ActionTaker currentTaker() {
        return history.poll();
    }

    public int count() {
        return history.size();
    }

    public int backStackSize() {
        return history.size();
    }

    /** Drops the stack and, when given one, starts it again with that taker. */
    public void setActionTaker(ActionTaker taker) {
        history.clear();
        if (taker != null) {
            history.push(taker);
        }
    }

    public boolean isTutorialPending() {
        return !new UserPreferences().isShowTutorialMedia();
    }

    public void setTutorialPending(boolean tutorialPending) {
        new UserPreferences().setShowTutorialMedia(!tutorialPending);
    }
}
