package setup

import app.model.BaseFlags
import app.screens.ScreenType
import com.lorvebex.android.R
import tournament.setup.StepperFragment

/**
 * The last step of the set-up stepper. It asks nothing more, so its continue is on once it is
 * shown; leaving it finishes the stepper, whose host then opens the summary.
 */
class FinalStepFragment : StepperFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_setup_final_step

    override fun getPageType(): ScreenType = ScreenType.NewTournamentSummary

    override fun getName(): String = "FinalStepFragment"

    override fun bindViews(state: BaseFlags) {
        super.bindViews(state)
        updateStepState()
    }

    override fun onLeave(position: Int): Boolean = true
}
