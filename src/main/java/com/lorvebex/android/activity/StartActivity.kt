/*
 * Launch screen that decides where the app starts. A logged-in user goes straight on; anyone else
 * is logged out and shown the base single-fragment screen with a StartFragment. openNextScreen
 * sends the user to the tutorial once, clearing the pending flag, and to ContentActivity after
 * that. Either way it finishes this activity with a fade.
 */
package com.lorvebex.android.activity

import android.content.Intent
import actions.ActionTaker
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.activity.base.BaseSingleFragmentActivity
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.SyncUtils
import app.model.BaseFlags
import app.base.StartFragment
import state.ActivityPresenter
import app.leaderboard.responses.RemoteTask

class StartActivity : BaseSingleFragmentActivity<ActivityPresenter, BaseFlags>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun handleTaskResult(remoteTask: RemoteTask?) {
    }

    fun onDataLoaded() {
    }

    override fun newActivityState(): ActivityPresenter {
        return ActivityPresenter()
    }

    override fun getName(): String {
        return "StartActivity"
    }

    override fun applyExitAnimation() {
    }

    /**
     * writableDatabase is read and discarded before the login check. The logged-in branch skips
     * the base initialization entirely.
     */
    override fun initActivityState() {
        var usersHelper = FDApplication.getInstance().getContentHelper()
        usersHelper.writableDatabase
        if (UserManager.isUserLoggedIn) {
            openNextScreen()
        } else {
            SyncUtils.logOut(this)
            super.initActivityState()
        }
    }

    override fun getInitialActionTaker(): ActionTaker {
        return StartFragment()
    }

    fun canSkipFragment(skipFragment: Boolean): Boolean {
        return false
    }

    fun allowFragmentBack(skipFragment: Boolean): Boolean {
        return false
    }

    /**
     * Requires a presenter, since the !! throws if it is null. Both branches finish this activity,
     * so it is not left on the back stack.
     */
    fun openNextScreen() {
        if (!presenter!!.isTutorialPending) {
            startActivity(Intent(applicationContext, ContentActivity::class.java))
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            return
        }
        presenter!!.setTutorialPending(false)
        val intent = Intent(this, TutorialVideoActivity::class.java)
        intent.putExtra("activity_type", "startActivity")
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
