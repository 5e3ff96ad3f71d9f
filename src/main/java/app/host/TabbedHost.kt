package app.host

import actions.ActionTaker
import com.lorvebex.android.model.Tournament

/** An activity that shows its screens as tabs, one slot per tab position. */
interface TabbedHost {
    val tabCount: Int

    fun addActionTaker(actionTaker: ActionTaker, position: Int)
    fun removeActionTaker(actionTaker: ActionTaker, position: Int)
    fun selectTab(index: Int)
    fun onTournamentChanged(tournament: Tournament)
    fun navigateHomeAndFinish()
    fun handleBackPress()
}
