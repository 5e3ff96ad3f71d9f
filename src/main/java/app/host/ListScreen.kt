package app.host

import actions.ActionTaker
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** A single-fragment activity: one screen at a time, pushed or replaced. */
interface ListScreen {
    val isActive: Boolean

    fun activity(): AppCompatActivity
    fun pushFragment(newFragment: Fragment, tag: String)
    fun replaceFragment(newFragment: Fragment, tag: String)
    fun setActionTaker(actionTaker: ActionTaker)
    fun clearActionTaker(actionTaker: ActionTaker)
    fun goBack()

    /** Opens settings, or my submissions; with checkBack false the current screen may claim it. */
    fun showSettings(checkBack: Boolean): Boolean = false
    fun showMySubmissions(checkBack: Boolean): Boolean = false
}
