/*
 * Stepper screen host that overrides onInitialize without calling the superclass, so no presenter
 * is restored and no initial fragment is shown. Initialize inflates the layout, sets the
 * fresh-state flag, runs onSetupViews, registers as the keeper's controller and then looks up
 * steppersView.
 */
package com.lorvebex.android.activity.base

import android.view.Menu
import android.view.MenuItem
import app.leaderboard.responses.RemoteTask
import app.model.BaseFlags
import actions.ActionTaker
import com.lorvebex.android.R
import state.ActivityPresenter
import me.drozdzynski.library.steppers.SteppersItem
import me.drozdzynski.library.steppers.SteppersView

abstract class BaseStepperActivity<AT : ActivityPresenter, FT : BaseFlags> : ToolbarActivity<AT, FT>() {

    protected var steppersView: SteppersView? = null
        private set
    protected val steps: MutableList<SteppersItem> = ArrayList()

    override fun onInitialize(activityState: ActivityPresenter?) {
        // inflating layout
        setContentView(getLayoutId())

        isFreshStateSet = activityState == null
        onSetupViews()
        stateKeeper?.setController(this)
        // Looked up after onSetupViews, so steppersView is still null inside a subclass's
        // onSetupViews.
        steppersView = findViewById(R.id.steppersView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    fun onNextStep() {}
    fun onPreviousStep() {}
    override fun getInitialActionTaker(): ActionTaker? = null

    override fun handleTaskResult(remoteTask: RemoteTask?) {}

    /**
     * Home runs onBackPressed and then the superclass handler; it returns false while the activity
     * is inactive.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // handle menu's item clicks
        return if (menuItem.itemId == android.R.id.home) {
            if (!isActive) {
                false
            } else {
                onBackPressed()
                super.onOptionsItemSelected(menuItem)
            }
        } else super.onOptionsItemSelected(menuItem)
    }

}
