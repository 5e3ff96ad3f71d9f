package tournament.setup

import base.BaseFragment
import stepper.StepperController

abstract class StepperFragment : BaseFragment() {
    lateinit var stepperController: StepperController


    override fun attachController() {
        super.attachController()
        // The hosting activity must implement StepperController; a failed cast is rethrown with
        // the activity named in the message.
        try {
            stepperController = activity as StepperController
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " should implement NewTournamentStepperController")
        }

    }
}
