package history;

import java.util.ArrayDeque;
import java.util.Deque;

import actions.ActionTaker;

/**
 * The screens a single-fragment activity has left behind, newest on top: FragmentNavigator pushes
 * the outgoing taker when a screen is added to the back stack, and back pops it again. It also
 * carries whether the tutorial is still to be shown.
 */
public class MediaCallback {
    private final Deque<ActionTaker> history = new ArrayDeque<>();
    private boolean tutorialPending;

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
        return tutorialPending;
    }

    public void setTutorialPending(boolean tutorialPending) {
        this.tutorialPending = tutorialPending;
    }
}
