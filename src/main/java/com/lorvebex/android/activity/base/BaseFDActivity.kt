/*
 * Base activity that adds dialog helpers, a runtime-permission flow and a cached tournament on top
 * of the broadcast-receiving base. Permissions follow a loop: onStart calls checkPermissions,
 * which requests every missing permission with code 1. onRequestPermissionsResult may then show a
 * PermissionDialog, and that dialog's answer comes back through handleFlag into changePermissions,
 * which either asks again or opens the app settings. Most fragment dialogs are added under the
 * shared "infoDialog" tag. Task work is handed to the inherited stateKeeper and is skipped while
 * that is null.
 */
package com.lorvebex.android.activity.base

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import app.host.ActivityCallbacks
import app.leaderboard.responses.RemoteTask
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.room.FDRoomDatabase
import com.lorvebex.android.utils.CrashReporter
import app.dialog.InfoDialog
import app.dialog.MessageDialogFragment
import app.dialog.PermissionDialog
import app.dialog.PermissionDialog.PermissionChangeListener
import app.fragments.FragmentActionHandler
import history.MediaCallback
import app.model.BaseFlags
import state.ActivityPresenter
import app.listeners.ActivityListener
import app.tasks.BaseAsyncTask

abstract class BaseFDActivity<AT : ActivityPresenter, FT : BaseFlags> : BaseBroadcastReceivingActivity<AT, FT>(), ActivityCallbacks, PermissionChangeListener, FragmentActionHandler {
    companion object

    @JvmField
    protected var presenter: MediaCallback? = MediaCallback()
    /**
     * Cache filled lazily by getTournament or directly by setTournament.
     */
    private var tournament: Tournament? = null
    /**
     * Kept after dismissal so showExistingDialog can show the same dialog again.
     */
    private var progressDialog: ProgressDialog? = null
    private var progressDialogShown = false
    private var dialogMessageId = 0
    /**
     * When true, showProgressDialog and showExistingDialog return at once.
     */
    private var dialogsDisabled = false
    @JvmField
    protected var listener: ActivityListener? = null

    // Permissions the app uses that are not granted yet
    private val requiredPermissions: Array<String>
        get() {
            // Three is only the starting capacity. Up to seven entries can be added, for example
            // six on API 33+ when only the camera is granted.
            val permissions = ArrayList<String>(3)
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA)
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            // The media-images and notification runtime permissions exist only from API 33, so
            // older devices never list them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                }
                if(checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
            return permissions.toTypedArray()
        }

    /**
     * The safe cast gives null when no view has this id or the view is not a Toolbar.
     */
    override val toolbar: Toolbar?
        get() = findViewById<View>(R.id.my_toolbar) as? Toolbar

    override fun setListener(listener: ActivityListener) {
        this.listener = listener
    }

    override fun showDialogFragment(fragment: DialogFragment, tag: String) {
        val existingDialog = this.supportFragmentManager.findFragmentByTag(tag)

        // Skips the add only when a fragment of the same class already sits under the tag. A
        // different class under the same tag is added alongside it. commitAllowingStateLoss lets
        // this run after state is saved, at the cost that the add may be lost on restore.
        if (existingDialog == null || existingDialog::class.java != fragment::class.java) {
            val ft = this.supportFragmentManager.beginTransaction()
            fragment.isCancelable = false
            ft.add(fragment, tag)

            ft.commitAllowingStateLoss()
        }
    }

    /**
     * The first permission alone decides the route. Request code 1 returns through
     * onRequestPermissionsResult. Request code 3 opens the system settings page for this package.
     */
    override fun changePermissions(permissions: Array<String>) {
        if (permissions.isEmpty()) {
            return
        }

        val shouldShowRationale: Boolean = if (permissions.isNotEmpty()) {
            shouldShowRequestPermissionRationale(permissions[0])
        } else {
            return
        }

        // No rationale to show: take the user to the app settings
        if (!shouldShowRationale) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivityForResult(intent, 3)
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1)
        }

    }

    /**
     * Every entry of requiredPermissions was just found ungranted, so this is in effect true only
     * when that list is empty.
     */
    private fun hasAllPermissions(): Boolean {
        return allPermissionsGranted(requiredPermissions)
    }

    private fun allPermissionsGranted(permissions: Array<String>): Boolean {
        var allPermissionsGranted = true
        for (permission in permissions) {
            // Once false, the && keeps it false, but every remaining permission is still checked.
            allPermissionsGranted = allPermissionsGranted && (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        }

        return allPermissionsGranted
    }

    override fun showInfoDialog(fragment: DialogFragment) {

        val existingDialog = this.supportFragmentManager.findFragmentByTag("infoDialog")

        if (existingDialog == null || existingDialog::class.java != fragment::class.java) {
            fragment.isCancelable = false

            val ft = this.supportFragmentManager.beginTransaction()
            ft.add(fragment, "infoDialog")
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Unlike showInfoDialog, this does no duplicate check and builds a cancelable dialog.
     */
    override fun showMessageDialog(title: String, msg: String, isSuccess: Boolean) {
        val dialog: DialogFragment = MessageDialogFragment.newInstanceCancelable(title, msg, isSuccess)

        val ft = this.supportFragmentManager.beginTransaction()
        ft.add(dialog, "infoDialog")
        ft.commitAllowingStateLoss()
    }

    /**
     * Long.MIN_VALUE marks a missing extra, which is logged and yields null. Id 0 is accepted. If
     * the DAO finds no row, the cache stays null and the next call queries again. The query runs
     * on the calling thread.
     */
    override fun getTournament(): Tournament? {
        if (null == tournament) {
            val id = intent.getLongExtra("tournament_id", Long.MIN_VALUE)
            if (id >= 0) {
                tournament = FDRoomDatabase.getInstance().getSecondaryDao().findById(id)
            } else {
                CrashReporter.log2("get tournament with no ID!")
            }
        }
        return tournament
    }

    /**
     * Runs from onStart, so the request repeats each time the activity starts while anything is
     * still missing.
     */
    private fun checkPermissions() {

        if (hasAllPermissions()) {
            Log.v("BaseStateSavingActivity", "All permissions granted")
        } else {
            Log.v("BaseStateSavingActivity", "Permission is revoked")
            ActivityCompat.requestPermissions(this, requiredPermissions, 1)
        }
    }

    private fun getDialogMessage(dialogMessageID: Int): String {
        // Reads from application resources, not from this activity's themed resources.
        return FDApplication.getInstance().resources.getString(dialogMessageID)
    }

    private val defaultDialogMessageId: Int
        get() = R.string.dialog_please_wait

    override fun onLoadingChanged(showDialog: Boolean) {
        // No-op when no listener is attached.
        listener?.onRefreshRequested(showDialog)
    }

    override fun isReadyForResults(): Boolean = isActive

    abstract override fun deliverTaskResult(result: RemoteTask): Boolean

    override fun notifyConnectionChanged(connected: Boolean) {}

    override fun goBack() {
        onBackPressed()
    }

    /**
     * Dismisses only a showing dialog. The reference is kept for showExistingDialog.
     */
    fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialogShown = false
        }
    }

    open fun finishActivity() {
        finish()
    }

    override fun removeListener(listener: ActivityListener) {

        // Identity check, so a stale listener removing itself cannot clear a newer one.
        if (this.listener === listener) {
            this.listener = null
        }
    }

    override fun showAlert(title: String, msg: String) {
        val dialog = InfoDialog.newInstanceWithTitle(title, msg)
        dialog.isCancelable = false

        val ft = this.supportFragmentManager.beginTransaction()
        ft.add(dialog, "infoDialog")
        ft.commitAllowingStateLoss()
    }

    override fun activity(): AppCompatActivity {
        return this
    }

    /**
     * A showing dialog is dismissed before a new one replaces it, so only one spinner is on
     * screen. The new dialog is indeterminate, with a blank title and the themed message.
     */
    fun showProgressDialog(dialogMessageId: Int = defaultDialogMessageId) {
        if (dialogsDisabled) {
            return
        }
        this.dialogMessageId = dialogMessageId
        progressDialog =
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                ProgressDialog.show(ContextThemeWrapper(activity(), R.style.DialogTheme), "", getDialogMessage(dialogMessageId), true)
            } else {
                ProgressDialog.show(ContextThemeWrapper(activity(), R.style.DialogTheme), "", getDialogMessage(dialogMessageId), true)
            }
        progressDialogShown = true
    }

    override fun handleValue(dialog: DialogFragment, result: Any): Boolean {
        return false
    }

    /**
     * Does nothing without a stateKeeper. The application context is passed, not this activity.
     */
    open fun navigateTo(activityClass: Class<*>?, extras: Bundle, tag: String?) {
        stateKeeper?.let { nonNullStateKeeper ->
            nonNullStateKeeper.launchService(activityClass, extras, FDApplication.getInstance().applicationContext, tag)
        }
    }

    override fun handleIndex(dialog: DialogFragment, option: Int): Boolean {
        return false
    }

    override fun showSimpleInfoDialog(msg: String) {
        val dialog = MessageDialogFragment.newMessageInstance(msg)
        dialog.isCancelable = false

        val ft = this.supportFragmentManager.beginTransaction()
        ft.add(dialog, "infoDialog")
        ft.commitAllowingStateLoss()
    }

    /**
     * Reacts only to dialogs whose arguments carry tag "contact_perms" and returns true for them.
     * A positive answer re-requests the current missing list. A negative one stores a preference
     * to stop showing the request. Every other dialog returns false.
     */
    override fun handleFlag(dialog: DialogFragment, success: Boolean): Boolean {
        val handled = false
        if (dialog.arguments != null && dialog.arguments!!.containsKey("tag")) {
            if ("contact_perms" == dialog.arguments?.getString("tag")) {
                if (success) {
                    changePermissions(requiredPermissions)
                } else {
                    updatePreferences.setShouldShowContactsPermRequest(false)
                }
                return true
            }
        }
        return handled
    }

    override fun handleText(dialog: DialogFragment, value: String): Boolean {
        return false
    }

    override fun canHandle(dialog: DialogFragment): Boolean {
        return false
    }

    override fun submitTask(task: BaseAsyncTask) {
        // Without a stateKeeper the task is dropped silently.
        stateKeeper?.let { stateKeeper ->
            stateKeeper.executeTask(task)
        }
    }

    /**
     * Null when there is no stateKeeper.
     */
    override fun getSavedState(nameTag: String): BaseFlags? {
        return stateKeeper?.removeReceiver(nameTag)
    }

    override fun showResultDialog(msg: String, newSubmission: Int) {
        val dialog = InfoDialog.newInstanceWithType(msg, newSubmission)
        dialog.isCancelable = false

        val ft = this.supportFragmentManager.beginTransaction()
        ft.add(dialog, "infoDialog")
        ft.commitAllowingStateLoss()
    }

    /**
     * Unlike showInfoDialog, any fragment under the tag blocks this one, whatever its class.
     */
    override fun showInfoOnce(msg: String) {
        val existingDialog = this.supportFragmentManager.findFragmentByTag("infoDialog")

        if (existingDialog == null) {
            val dialog = InfoDialog.newInstance(msg)
            dialog.isCancelable = false

            val ft = this.supportFragmentManager.beginTransaction()
            ft.add(dialog, "infoDialog")
            ft.commitAllowingStateLoss()
        }
    }

    override fun showConfirmDialog(title: String, msg: String, positiveBtn: String, negativeBtn: String, tag: String) {
        val dialog = MessageDialogFragment.newInstanceWithTag(title, msg, positiveBtn, negativeBtn, tag)
        dialog.isCancelable = false

        val ft = this.supportFragmentManager.beginTransaction()
        ft.add(dialog, "infoDialog")
        ft.commitAllowingStateLoss()
    }

    override fun cancelTask(task: BaseAsyncTask) {
        // The task is cancelled only while a stateKeeper exists.
        stateKeeper?.let {
            task.cancel(true)
        }

    }

    override fun isTaskPending(receiver: String, taskName: String): Boolean {
        // False when there is no stateKeeper.
        return stateKeeper?.isTaskRunning(receiver, taskName) ?: false

    }

    override fun onHandled(dialog: DialogFragment) {
    }

    /**
     * Throws when getTournament returns null, that is, on a missing or negative id or no matching
     * row.
     */
    fun requireTournament(): Tournament {
        return getTournament()!!
    }

    /**
     * Walks the results in order and stops at the first denied camera, audio, location or
     * media-images permission, so at most one dialog appears per result. Example: [CAMERA granted,
     * RECORD_AUDIO denied] logs the camera and then shows the dialog. A denial of only storage or
     * notifications shows nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        var i = 0
        val length = permissions.size
        while (i < length) {
            val grantResult = grantResults[i]
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                Log.v("BaseStateSavingActivity", "Permission: " + permissions[i] + " was " + grantResult)
            } else if (permissions[i] == Manifest.permission.CAMERA ||
                permissions[i] == Manifest.permission.RECORD_AUDIO ||
                permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION ||
                permissions[i] == Manifest.permission.ACCESS_COARSE_LOCATION ||
                permissions[i] == Manifest.permission.READ_MEDIA_IMAGES
            ) {
                val message = this.resources.getString(R.string.perm_dialog_message)
                // The message resource takes the app name as its format argument.
                val finalMessage = String.format(message, FDApplication.getInstance().appName)
                // The dialog gets the full current missing list, not just the denied entry, and
                // its answer reaches handleFlag.
                val dialog = PermissionDialog.newInstance(finalMessage, requiredPermissions)
                dialog.isCancelable = false
                dialog.show(this.supportFragmentManager, "permissionDialog")
                break
            }
            ++i
        }


    }

    fun setTournament(tournament: Tournament) {
        this.tournament = tournament
    }

    override fun onStart() {
        super.onStart()

        checkPermissions()
    }

    /**
     * Reshows the retained dialog with its last message, or creates one with the default message
     * when none exists yet.
     */
    fun showExistingDialog() {
        if (dialogsDisabled) {
            return
        }

        if (progressDialog != null) {
            progressDialog!!.show()
        } else {
            showProgressDialog()
        }
    }

    enum class NavigationTarget {
        BACK,
        HOME,
        MY_SUBMISSIONS,
        SETTINGS,
        CANCEL
    }
}
