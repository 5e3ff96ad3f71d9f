package tournament.setup

import app.base.BaseFragment
import events.TournamentSetupCancelledEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import stepper.StepperController

abstract class StepperFragment : BaseFragment() {
    lateinit var stepperController: StepperController

    /**
     * Set once the set-up is cancelled, so the pages no longer write the tournament (their saves
     * on stop and on leaving check it).
     */
    @JvmField
    protected var skipSave = false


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

    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe
    fun onSetupCancelled(event: TournamentSetupCancelledEvent) {
        skipSave = true
    }
}
