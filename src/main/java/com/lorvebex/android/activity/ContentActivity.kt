/*
 * Hosts a single root screen chosen from intent extras, falling back to a home screen when none is
 * named. On initialization it may adopt a presenter stored on the application object, records any
 * requested screen type from the intent, and starts a user-data download when the state is fresh.
 * onStart then swaps the root fragment if the recorded type differs from the current action taker,
 * and clears the request so it runs once. onPause writes the presenter back to the application
 * object, where a later instance's onInitialize can pick it up.
 */
package com.lorvebex.android.activity

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.account.AccountSetup
import app.base.HomeFragment
import actions.ActionTaker
import app.leaderboard.responses.RemoteTask
import app.model.BaseFlags
import screens.ScreenFactory
import app.screens.ScreenType
import state.ActivityPresenter
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.activity.base.BaseSingleFragmentActivity
import com.lorvebex.android.activity.base.ToolbarActivity

open class ContentActivity : ToolbarActivity<ActivityPresenter, BaseFlags>() {

    override fun onInitialize(presenter: ActivityPresenter?) {
        super.onInitialize(presenter)
        AccountSetup.getAccount(this)

        // A missing extras bundle or key counts as false, so reusing the stored presenter is
        // allowed unless the caller explicitly sets this flag.
        val hideFloats = intent.extras?.getBoolean("use_own_backstack_only", false) == true
        // The stored presenter is considered only when nothing was restored; isHomeOnBackEnabled
        // is true here but subclasses may override it.
        if (presenter == null && !hideFloats && this.isHomeOnBackEnabled) {
            val mediaCallback = FDApplication.getInstance().mediaCallback
            // A stored presenter whose count is zero is ignored and the fresh state is kept.
            if (mediaCallback != null && mediaCallback.count() > 0) {
                this.presenter = mediaCallback
            }
        }

        handleIntent(intent)

        // The download runs only for freshly created state, not when a presenter was restored or
        // adopted.
        if (this.isFreshStateSet) {
            downloadUserData()
        }
    }

    override fun newActivityState() = ActivityPresenter()

    override fun createActivityState(): ActivityPresenter {
        val presenter = super.createActivityState()!!
        // Carries the screen type recorded by handleIntent into the new state object.
        presenter.fragmentType = fragmentType
        return presenter
    }

    fun onReady() {}

    override fun getName() = "ContentActivity"

    override fun navigateToStart() {
        val intent = Intent(applicationContext, StartActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the task's back stack, so StartActivity
        // becomes its root; finish() then closes this instance as well.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onLoadingChanged(loading: Boolean) {
        super.onLoadingChanged(loading)
        this.actionTaker?.onVisibilityChanged(loading)
    }

    /**
     * A "fragment_type" extra picks the screen, reusing the current taker when its type matches
     * and otherwise building one with "fragment_args"; with no type, a current Home taker is kept
     * or a new HomeFragment is made.
     */
    override fun getInitialActionTaker(): ActionTaker {
        val intent = intent

        val extras = intent.extras
        if (extras != null) {
            val screenType = extras.get("fragment_type") as ScreenType?
            val args = extras.getBundle("fragment_args")

            if (screenType != null) {
                actionTaker.let { taker ->
                    if (taker != null && taker.fragmentType == screenType) {
                        return taker
                    } else {
                        return ScreenFactory.create(screenType, args)
                    }
                }
            }
        }

        actionTaker.let { taker ->
            if (taker != null && taker.fragmentType == ScreenType.Home) {
                return taker
            } else {
                return HomeFragment()
            }
        }
    }

    override val isHomeOnBackEnabled: Boolean
        get() = true

    override fun handleTaskResult(task: RemoteTask?) {}

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()

        // Saved here so the next ContentActivity can adopt it in onInitialize.
        FDApplication.getInstance().mediaCallback = presenter
    }

    override fun onStart() {
        super.onStart()

        if (!updatePreferences.isUpToDate()) {
            FDApplication.getInstance().startUpdateService(null)
        }

        val type = fragmentType

        // For example, with fragmentType set to a type other than the current taker's, a new taker
        // is built and shown; if the types match, nothing is replaced.
        if (type != null && (actionTaker == null || actionTaker?.fragmentType != type)) {
            val args = getFragmentArgs()

            val taker = ScreenFactory.create(type, args)
            Log.v(BaseSingleFragmentActivity.TAG, " onStart replace fragment with ${taker.asFragment()}")
            showRootFragment(taker.asFragment(), taker.name)

            // Cleared so the next onStart does not replace the fragment again.
            fragmentType = null
        }
    }

    /**
     * Returns null when there are no extras or no "fragment_args" bundle.
     */
    private fun getFragmentArgs(): Bundle? {
        val intent = intent

        val extras = intent.extras
        var args: Bundle? = null
        if (extras != null) {
            args = extras.getBundle("fragment_args")
        }

        return args
    }

    protected open fun handleIntent(intent: Intent) {
        // A search intent only changes the current screen's title with the query; other intents
        // update fragmentType, and an intent without a type leaves the previous value unchanged.
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            this.actionTaker?.onTitleChanged(query)
        } else {
            val extras = intent.extras
            if (extras != null) {
                val screenType = extras.get("fragment_type") as ScreenType?
                if (screenType != null) {
                    fragmentType = screenType
                }
            }
        }
    }

    /**
     * Asks the update service to fetch user data by passing the "download_user_data" flag in its
     * extras.
     */
    protected open fun downloadUserData() {
        val extras = Bundle()
        extras.putBoolean("download_user_data", true)
        FDApplication.getInstance().startUpdateServiceWithExtras(null, extras)
    }
}
