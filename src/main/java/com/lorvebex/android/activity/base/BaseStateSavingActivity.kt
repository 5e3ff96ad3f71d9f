/*
 * Keeps screen state across recreation in a headless TaskFragment tagged state_keeper and drives
 * flexible in-app updates. onCreate calls initActivityState, which registers on the default
 * EventBus, finds or adds the keeper fragment, and calls onInitialize with the saved
 * ActivityPresenter only when that fragment already existed. onStop stores the result of
 * createActivityState in the keeper. isResumed is true from onPostResume until pause, stop or
 * state saving, and feeds isActive. Each onResume checks for an update and, when one has
 * downloaded, offers a restart from a snackbar.
 */
package com.lorvebex.android.activity.base

import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorvebex.android.R
import com.lorvebex.android.utils.CrashReporter
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import app.model.BaseFlags
import contracts.TaskController
import fragment.TaskFragment
import state.ActivityPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Date
import w7.UserPreferences

abstract class BaseStateSavingActivity<AT : ActivityPresenter, FT : BaseFlags?> : AppCompatActivity(),
    InstallStateUpdatedListener {
    /**
     * Created lazily in checkForUpdate; this activity registers as its listener only when an
     * update flow starts, and is unregistered in onDestroy.
     */
    private var appUpdateManager: AppUpdateManager? = null

    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar()
        }
    }

    private fun showUpdateSnackbar() {
        // Without a content view no snackbar is shown.
        val rootView = findViewById<View>(android.R.id.content) ?: return

        val updateSnackbar = Snackbar.make(
            rootView,
            R.string.inappupdate_app_has_just_beed_downloaded,
            Snackbar.LENGTH_INDEFINITE
        )
        updateSnackbar.setAction(
            R.string.inappupdate_restart,
            { appUpdateManager?.completeUpdate() }
        )
        updateSnackbar.setActionTextColor(resources.getColor(R.color.colorAccent))
        updateSnackbar.show()
    }
    var stateKeeper: TaskController? = null
        private set
    /**
     * Starts as true, so isActive can be true during onCreate before the first resume.
     */
    private var isResumed = true

    /**
     * Returns true if the state keeper fragment already existed.
     */
    private fun initStateKeeper(): Boolean {
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag("state_keeper")
        val existed = fragment != null
        if (fragment == null) {
            fragment = TaskFragment()
            // commitNow adds the fragment synchronously, so stateKeeper is usable before
            // onInitialize runs.
            fragmentManager.beginTransaction().add(fragment, "state_keeper").commitNow()
        }
        try {
            // A keeper fragment that is not a TaskController fails with a ClassCastException
            // naming it.
            stateKeeper = fragment as TaskController
        } catch (ex: ClassCastException) {
            throw ClassCastException("$fragment should implement ITaskAndStateKeeper intefrace")
        }
        return existed
    }

    protected abstract fun newActivityState(): ActivityPresenter?
    protected open fun saveTaskState() {
        stateKeeper?.setCallback(createActivityState())
    }

    protected open fun initActivityState() {
        EventBus.getDefault().register(this)
        // Only a keeper that already existed can hold saved state; a failure while taking it is
        // reported and a value that is not an ActivityPresenter is ignored, and both fall back to
        // a null state.
        if (initStateKeeper()) {
            var state: ActivityPresenter? = null
            try {
                val savedState = stateKeeper?.takeCallback()
                if (savedState is ActivityPresenter) {
                    state = savedState
                }
            } catch (ex: Exception) {
                CrashReporter.recordException2(ex)
            }
            onInitialize(state)
        } else {
            onInitialize(null)
        }
    }

    protected abstract fun onInitialize(activityState: ActivityPresenter?)
    protected abstract fun createActivityState(): ActivityPresenter?
    val isActive: Boolean
        get() = isResumed && !isFinishing

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivityState()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no further events reach a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        if (appUpdateManager != null) {
            appUpdateManager!!.unregisterListener(this)
        }
    }

    /**
     * Any MessageEvent posted on the default EventBus calls finishAffinity on this activity.
     */
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        finishAffinity()
    }

    override fun onPause() {
        isResumed = false
        super.onPause()
    }

    override fun onPostResume() {
        isResumed = true
        super.onPostResume()
    }

    override fun onResume() {
        super.onResume()
        checkForUpdate()
    }

    protected open fun isUpdateCheckEnabled(): Boolean {
        return true
    }

    private fun checkForUpdate() {

        if (!isUpdateCheckEnabled()) {
            return
        }

        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this)
        }

        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo

        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // An already downloaded update only brings up the restart snackbar, without a new
                // flow.
                showUpdateSnackbar()
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Request the update.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // The interval is 24*60*60*1000 = 86,400,000 ms; with a last check at time T,
                    // a flow starts only when now is at least T + 86,400,000. The date is saved
                    // before the flow starts, so a failed start still counts as a check.
                    try {
                        // Check at most once a day
                        if (updatePreferences.inAppUpdateCheckDate + 24 * 60 * 60 * 1000 <= Date().time) {
                            // Save the check date
                            updatePreferences.saveCheckInUpdateDate()
                            // Start an update.
                            appUpdateManager?.registerListener(this)
                            appUpdateManager?.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                this,
                                999
                            )
                        }
                    } catch (ex: Exception) {
                        CrashReporter.recordException2(ex)
                    }
                }
            }
        }
    }

    protected val updatePreferences = UserPreferences()

    /**
     * isResumed is cleared before saveTaskState, so navigation triggered while saving sees an
     * inactive activity.
     */
    override fun onStop() {
        isResumed = false
        saveTaskState()
        super.onStop()
    }

    companion object

    /**
     * isResumed is cleared after state saving so isActive reads false until the next onPostResume.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isResumed = false
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        isResumed = false
        super.onSaveInstanceState(outState, outPersistentState)
    }

    /**
     * Marker event with no data; receiving it only triggers onMessageEvent.
     */
    class MessageEvent
}
