/*
 * Lets the user choose a standard or bracket format and stores it as tournament_type on the
 * tournament held in loadingState. bindViews loads that tournament, makes the radio buttons
 * clickable only when its id is below zero and applies its saved type. Clicks go through
 * setTypeSelection, which keeps the two radios exclusive and notifies stepperController. The type
 * is written back on onLeave and onStop, and the step has no required fields and always reports
 * valid.
 */
package tournament.setup

import android.view.View
import android.widget.RadioButton
import app.model.BaseFlags
import app.screens.ScreenType
import com.lorvebex.android.R
import com.lorvebex.android.model.TournamentType

/**
 * Fragment used to select the tournament format (standard event vs bracket)
 */
class TournamentTypeFragment : BaseSetupFragment(),
    View.OnClickListener {
    private var standardRadio: RadioButton? = null
    private var bracketRadio: RadioButton? = null
    /**
     * Standard is checked first, and standard is also the fallback when neither radio is checked
     * or the views are missing.
     */
    private fun getSelectedType(): TournamentType {
        if (standardRadio?.isChecked == true) {
            return TournamentType.standard
        }
        return if (bracketRadio?.isChecked == true) {
            TournamentType.bracket
        } else TournamentType.standard
    }

    /**
     * While the controller is inactive, nothing happens, not even the stepperController call. For
     * any other type value, the radios are left unchanged but the controller is still notified.
     */
    private fun setTypeSelection(type: TournamentType) {
        if (controller?.isActive != true) {
            return
        }
        when (type) {
            TournamentType.standard -> {
                standardRadio?.setChecked(true)
                bracketRadio?.setChecked(false)
            }
            TournamentType.bracket -> {
                standardRadio?.setChecked(false)
                bracketRadio?.setChecked(true)
            }
            else -> {}
        }
        stepperController.onTournamentTypeSelected(type)
        updateStepState()
    }

    private fun saveTournamentType() {
        if (skipSave) {
            return
        }
        // Returns early when there is no tournament; the type is set through requireTournament2
        // and the result of loadTournament is stored back into loadingState.
        loadTournament() ?: return
        requireTournament2().tournament_type = getSelectedType()
        loadingState.newTournament = loadTournament()
    }

    override fun getRequiredFieldCount(): Int {
        return 0
    }

    override fun onLeave(adapterPosition: Int): Boolean {
        saveTournamentType()
        return true
    }

    override fun getLayoutId(): Int = R.layout.fragment_setup_tournament_type

    override fun bindViews(view: BaseFlags) {
        super.bindViews(view)
        tournament = loadingState.newTournament
        standardRadio = requireView().findViewById(R.id.radio_standard)
        bracketRadio = requireView().findViewById(R.id.radio_bracket)
        // Only a tournament with a negative id may change type; otherwise both radios are disabled
        // and just display the saved type.
        if (requireTournament2().id < 0) {
            // allow changing the tournament type
            standardRadio?.setOnClickListener(this)
            bracketRadio?.setOnClickListener(this)
        } else {
            standardRadio?.isEnabled = false
            bracketRadio?.isEnabled = false
        }
        // With no tournament the selection falls back to standard.
        if (loadTournament() != null) {
            setTypeSelection(requireTournament2().tournament_type)
        } else {
            setTypeSelection(TournamentType.standard)
        }
        updateStepState()
    }

    override fun getName(): String {
        return "TournamentTypeSelectFragment"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.radio_standard -> setTypeSelection(TournamentType.standard)
            R.id.radio_bracket -> setTypeSelection(TournamentType.bracket)
        }
    }

    override fun onStop() {
        super.onStop()
        saveTournamentType()
    }

    override fun getPageType(): ScreenType {
        return ScreenType.TournamentTypeSelect
    }

    /**
     * Always valid, because getSelectedType falls back to standard whenever neither radio is
     * checked.
     */
    override fun updateStepState(): Boolean {
        val l = listener
        l?.onStepValid()
        return true
    }
}
