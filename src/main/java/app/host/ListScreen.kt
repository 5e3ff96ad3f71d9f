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

    /** The toolbar's settings and my-submissions actions; true when the screen was opened. */
    fun showSettings(checkBack: Boolean): Boolean = false
    fun showMySubmissions(checkBack: Boolean): Boolean = false
}
