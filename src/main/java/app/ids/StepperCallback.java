package app.ids;

import me.drozdzynski.library.steppers.SteppersView;

/**
 * The stepper's cancel listener under the app's name: a set-up stepper host is told when back is
 * pressed on the first step.
 */
public interface StepperCallback extends SteppersView.OnCancelListener {

    void onCancelRequested();

    @Override
    default void onCancel() {
        onCancelRequested();
    }
}
