package stepper;

import com.lorvebex.android.model.TournamentType;

/**
 * Implemented by the activity that hosts the set-up steps; the step pages reach it through
 * StepperFragment.stepperController.
 */
public interface StepperController {

    /** The type page picked a tournament type; the steps that depend on it are swapped. */
    void onTournamentTypeSelected(TournamentType type);
}
