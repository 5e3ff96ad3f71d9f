/*
 * Stand-in for the steppers library (me.drozdzynski.library.steppers), which no registry serves.
 * Written from the app's calls only: one step of a SteppersView.
 */
package me.drozdzynski.library.steppers;

import androidx.fragment.app.Fragment;

public class SteppersItem {

    /** Told the position of its step when the stepper shows that step. */
    public interface OnStepReachedListener {
        void onStepReached(int position);
    }

    /** Asked, when continue is pressed on its step, whether the stepper may move on. */
    public interface OnLeaveListener {
        boolean onLeave(int position);
    }

    String label;
    String subLabel;
    private Fragment fragment;
    boolean positiveButtonEnabled = true;
    private boolean notifyEveryVisit;
    private boolean visited;
    private OnStepReachedListener reachedListener;
    OnLeaveListener leaveListener;
    SteppersView owner;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /** Whether the continue button of this step can be pressed. */
    public void setPositiveButtonEnable(boolean enabled) {
        positiveButtonEnabled = enabled;
        if (owner != null) {
            owner.updateButtons();
        }
    }

    public void setOnLeaveListener(OnLeaveListener listener) {
        leaveListener = listener;
    }

    public void setOnStepReachedListener(OnStepReachedListener listener) {
        reachedListener = listener;
    }

    /** Off (the default): the reached listener hears of the first visit only; on: of each. */
    public void setNotifyEveryVisit(boolean everyVisit) {
        notifyEveryVisit = everyVisit;
    }

    void notifyReached(int position) {
        if (reachedListener != null && (notifyEveryVisit || !visited)) {
            reachedListener.onStepReached(position);
        }
        visited = true;
    }
}
