/*
 * Hosts one fragment at a time and forwards dialog results, task results, login changes and key
 * presses to the current ActionTaker. On initialize it either restores the presenter and
 * fragmentType from a saved ActivityPresenter, or creates a new MediaCallback presenter and shows
 * the fragment from getInitialActionTaker. Every navigation helper clears fragmentType and stops
 * the current taker before FragmentNavigator swaps fragments. Back presses go to the taker first,
 * then to isBackBlocked, then to the presenter's back stack. The state keeper gets this activity
 * as controller during initialize and loses it in onDestroy.
 */
package com.lorvebex.android.activity.base

import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.DialogFragment
import app.leaderboard.responses.RemoteTask
import app.model.BaseFlags
import actions.ActionTaker
import com.lorvebex.android.R
import com.lorvebex.android.utils.Logs
import app.host.ListScreen
import state.ActivityPresenter
import history.MediaCallback
import screens.ScreenFactory
import app.screens.ScreenType
import navigation.FragmentNavigator

/**
 * Base single screen fragment activity.
 */
abstract class BaseSingleFragmentActivity<AT : ActivityPresenter, FT : BaseFlags> : BaseFDActivity<AT, FT>(), ListScreen {

    /**
     * Current receiver of forwarded events; set through setActionTaker and cleared by
     * clearActionTaker only when the same instance is passed.
     */
    @JvmField
    protected var actionTaker: ActionTaker? = null
    protected var fragmentType: ScreenType? = null
    private var contentFrame: View? = null
    /**
     * Set only on a fresh start, then reset inside onInitialize before the initial fragment is
     * shown.
     */
    private var isFragmentInitialized = false

    /**
     * True when onInitialize received no saved state.
     */
    protected var isFreshStateSet = false

    open fun getLayoutId(): Int = R.layout.activity_single_fragment

    abstract fun getInitialActionTaker(): ActionTaker?

    override fun onInitialize(activityState: ActivityPresenter?) {
        setContentView(getLayoutId())
        contentFrame = findViewById(R.id.content_frame)
        // Reset first so a restored activity never shows the initial fragment.
        isFragmentInitialized = false
        if (activityState != null) {
            presenter = activityState.presenter
            isFreshStateSet = false
            fragmentType = activityState.fragmentType
        } else {
            presenter = MediaCallback()
            isFreshStateSet = true
            isFragmentInitialized = true
        }
        onSetupViews()
        // Runs after onSetupViews, so subclass views exist before the keeper can call back into
        // this controller.
        stateKeeper?.setController(this)
        if (isFragmentInitialized) {
            isFragmentInitialized = false
            val actionTaker = getInitialActionTaker()
            if (actionTaker != null) {
                val fragment = supportFragmentManager.findFragmentByTag(actionTaker.name)
                // The fragment is replaced when none has this tag, or when the tagged one has
                // arguments unequal to the new fragment's; a tagged fragment with null arguments
                // is kept.
                if (fragment == null || fragment.arguments != null && fragment.arguments != actionTaker.asFragment().arguments) {
                    Log.v(TAG, "Activity onCreate getFirstFragment replacing " + actionTaker.asFragment())
                    val intent = intent
                    // Drops the fragment_type extra from the launch intent before the initial
                    // fragment is shown.
                    if (intent.hasExtra("fragment_type")) {
                        intent.removeExtra("fragment_type")
                    }
                    showFragment(actionTaker.asFragment(), actionTaker.name, false)
                }
            }
        }
    }

    protected open fun onSetupViews() {}
    /**
     * Like showFragment, but never adds to the back stack and passes false where showFragment
     * passes true; does nothing while the activity is not active.
     */
    override fun replaceFragment(newFragment: Fragment, tag: String) {
        if (isActive) {
            fragmentType = null
            if (actionTaker != null) {
                actionTaker!!.onStopped()
            }
            FragmentNavigator.replace(newFragment, supportFragmentManager, tag, false, false, presenter, actionTaker)
        }
    }

    override fun createActivityState(): ActivityPresenter? {
        val activityState = newActivityState()
        activityState?.presenter = presenter
        return activityState
    }

    /**
     * After the superclass stores the activity state, the taker's state is also registered in the
     * keeper under the taker's name.
     */
    override fun saveTaskState() {
        super.saveTaskState()
        if (actionTaker != null && stateKeeper != null) {
            stateKeeper!!.addReceiver(actionTaker!!.state, actionTaker!!.name)
        }
    }

    override fun clearActionTaker(actionTaker: ActionTaker) {
        if (this.actionTaker === actionTaker) {
            this.actionTaker = null
        }
    }

    override fun onDataChanged(loggedIn: Boolean, intent: Intent?) {
        if (actionTaker != null) {
            actionTaker!!.onResultWithIntent(loggedIn, intent)
        }
    }

    /**
     * Receivers are tried in order taker, this activity, listener, each matched by name against
     * result.receiver; the first match consumes the result, and false means no receiver matched.
     */
    override fun deliverTaskResult(result: RemoteTask): Boolean {
        if (actionTaker != null && actionTaker!!.name == result.receiver) {
            actionTaker!!.onEvent(result)
            return true
        }
        if (name == result.receiver) {
            handleTaskResult(result)
            return true
        }
        if (listener != null && listener!!.name == result.receiver) {
            listener!!.onTaskResult(result)
            return true
        }
        return false
    }

    protected abstract fun handleTaskResult(remoteTask: RemoteTask?)
    /**
     * Like the other dialog handlers, the superclass gets the first chance; otherwise the taker
     * receives the value and it counts as handled, and without a taker the result is false.
     */
    override fun handleValue(dialog: DialogFragment, result: Any): Boolean {
        return if (super.handleValue(dialog, result)) {
            true
        } else if (actionTaker != null) {
            actionTaker!!.onFragmentEvent(dialog, result)
            true
        } else {
            false
        }
    }

    override fun handleIndex(dialog: DialogFragment, option: Int): Boolean {
        return if (super.handleIndex(dialog, option)) {
            true
        } else if (actionTaker != null) {
            actionTaker!!.onFragmentChanged(dialog, option)
            true
        } else {
            false
        }
    }

    override fun handleFlag(dialog: DialogFragment, success: Boolean): Boolean {
        return if (super.handleFlag(dialog, success)) {
            true
        } else if (actionTaker != null) {
            actionTaker!!.onFragmentToggled(dialog, success)
            true
        } else {
            false
        }
    }

    /**
     * Plays the left_in/right_out transition unless a taker exists and its enabled flag is set.
     */
    protected open fun applyExitAnimation() {
        if (actionTaker == null || !actionTaker!!.isEnabledFlag()) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }
    }

    override fun handleText(dialog: DialogFragment, value: String): Boolean {
        return if (super.handleText(dialog, value)) {
            true
        } else if (actionTaker != null) {
            actionTaker!!.onFragmentTag(dialog, value)
            true
        } else {
            false
        }
    }

    /**
     * Skipped entirely while not active, so no transaction is started after the activity is paused
     * or its state is saved.
     */
    protected fun showFragment(fragment: Fragment, title: String, addToBackStack: Boolean) {
        if (isActive) {
            fragmentType = null
            if (actionTaker != null) {
                actionTaker!!.onStopped()
            }
            FragmentNavigator.replace(fragment, supportFragmentManager, title, addToBackStack, true, presenter, actionTaker)
        }
    }

    /**
     * Unlike showFragment, runs without checking isActive.
     */
    protected fun showRootFragment(fragment: Fragment, title: String) {
        fragmentType = null
        if (actionTaker != null) {
            actionTaker!!.onStopped()
        }
        FragmentNavigator.showRoot(fragment, supportFragmentManager, title)
    }

    /**
     * Returns true if back button clicks are blocked and should not be handled.
     */
    protected open fun isBackBlocked(): Boolean {
        return false
    }

    override fun onDestroy() {
        stateKeeper?.clearController()
        super.onDestroy()
    }

    /**
     * Back chain: a taker that consumes the key wins, then isBackBlocked, then a missing presenter
     * finishes the activity. For example, a back stack size of 0 with isHomeOnBackEnabled false
     * finishes the activity and plays the exit animation.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (actionTaker != null && actionTaker!!.onKeyDown(keyCode, event)) {
                return true
            }
            if (isBackBlocked()) {
                return true
            }
            if (presenter == null) {
                finishActivity()
                return true
            }
            // An empty presenter back stack means leaving this screen, either to Home or by
            // finishing.
            if (presenter!!.backStackSize() < 1) {
                if (isHomeOnBackEnabled) {
                    fragmentType = null
                    FragmentNavigator.show(
                        ScreenFactory.create(ScreenType.Home).asFragment(), supportFragmentManager,
                        null, false, false
                    )
                } else {

                    finishActivity()
                    applyExitAnimation()
                }
                return true
            } else {
                // With a non-empty back stack but a null current taker, control falls through to
                // super.onKeyDown.
                val taker = presenter!!.currentTaker()
                if (taker != null) {
                    fragmentType = null
                    FragmentNavigator.show(
                        taker.asFragment(), supportFragmentManager,
                        null, false, false
                    )
                    return true
                }
            }
        } else if (actionTaker != null && actionTaker!!.onKeyDown(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs after the superclass sets isResumed, then hands the results queued for the taker's name
     * to the keeper for delivery.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (actionTaker != null && stateKeeper != null) {
            stateKeeper!!.deliverPendingResults(actionTaker!!.name)
        }
    }

    /**
     * When the superclass cannot handle the dialog, the taker is told of its removal and the
     * dialog counts as handled.
     */
    override fun canHandle(dialog: DialogFragment): Boolean {
        return if (super.canHandle(dialog)) {
            true
        } else if (actionTaker != null) {
            actionTaker!!.onFragmentRemoved(dialog)
            true
        } else {
            false
        }
    }

    override fun onHandled(dialog: DialogFragment) {
        if (actionTaker != null) {
            actionTaker!!.onFragmentAdded(dialog)
        }
    }

    protected open val isHomeOnBackEnabled: Boolean
        get() = false

    /**
     * Sends a synthetic ACTION_DOWN back key through onKeyDown, so it follows the same back chain.
     */
    override fun goBack() {
        onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    }

    override fun pushFragment(newFragment: Fragment, tag: String) {
        showFragment(newFragment, tag, true)
    }

    override fun setActionTaker(actionTaker: ActionTaker) {
        this.actionTaker = actionTaker
    }

    companion object {
        val TAG: String = Logs.tagFor(BaseSingleFragmentActivity::class.java)
    }
}
