package app.ids;

import me.drozdzynski.library.steppers.SteppersView;

/**
 * The stepper's finish listener under the app's name: a stepper host (or the step page that the
 * host hands the finish on to) refreshes when continue is pressed on the last step.
 */
public interface Refreshable extends SteppersView.OnFinishListener {

    /**
     * Takes no arguments and returns nothing; implementers decide what refreshing means.
     */
    public abstract void refresh();

    @Override
    default void onFinish() {
        refresh();
    }
}
