/*
 * A settings screen that shows the user's name, address and photo, lets the user edit name, city,
 * country and state behind a view switcher, and lists entries for sub-screens, logout and sharing
 * the log and database files. initFromState fills every view from UserManager, and the country
 * spinner's selection feeds the state adapter through onItemSelected. Edits are written back to
 * UserManager in onStop, which also schedules an update unless back or the option entry already
 * did. Logout passes two confirmation dialogs and starts the update service, and it only completes
 * in handleUserResult once a successful CheckAndUpdateUser result arrives with the pending-logout
 * flag set.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.lorvebex.android.FDApplication
import com.lorvebex.android.R
import com.lorvebex.android.activity.base.BaseStateSavingActivity
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.CrashReporter
import com.lorvebex.android.utils.ErrorDisplayUtils
import com.lorvebex.android.utils.Logs
import com.lorvebex.android.utils.RegionUtils
import com.lorvebex.android.utils.RegionUtils.Country
import com.lorvebex.android.utils.RegionUtils.State
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.SyncUtils
import com.orhanobut.logger.CustomCSVFormatStrategy
import org.greenrobot.eventbus.EventBus
import app.adapters2.CountrySpinnerAdapter
import app.adapters2.StateSpinnerAdapter
import app.screens.ScreenType
import app.dialog.LogoutRecommendationDialogFragment
import app.leaderboard.responses.RemoteTask
import app.tasks.TaskType
import app.model.BaseFlags
import actions.ActionTaker
import app.navigation.TournamentNavigator
import app.settings2.SettingsAdapter
import java.io.File

class SettingsFragment : ImagePickerFragment<BaseFlags>(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    private var switcher: ViewSwitcher? = null
    private var appVersionText: TextView? = null
    private var firstNameText: TextView? = null
    private var addressText: TextView? = null
    private var textViews: ViewGroup? = null
    private var firstNameEdit: EditText? = null
    private var lastNameEdit: EditText? = null
    private var cityEdit: EditText? = null
    private var countrySpinner: Spinner? = null
    private var stateSpinner: Spinner? = null
    private var stateAdapter: StateSpinnerAdapter? = null
    private var pictureView: SimpleDraweeView? = null
    private var settingsAdapter: SettingsAdapter? = null
    /**
     * Set by requestSync, then read and cleared in onStop, so leaving through back or the option
     * entry schedules one update instead of a second one in onStop.
     */
    private var updateRequested: Boolean = false

    override fun isRetained() = true

    /**
     * The loading dialog is dismissed whatever the outcome. A failure shows the result's error
     * message, and a success only acts when a logout is pending.
     */
    private fun handleUserResult(result: RemoteTask) {
        dismissDialog()
        Log.v(TAG, result.toString())
        if (result.isSuccess) {
            // The pending-logout flag is set only by the confirmed logout in this class. It is
            // cleared before logging out so a later successful result does not repeat the logout.
            if (loadingState.isPendingLogout) {
                loadingState.setPendingLogout(false)
                SyncUtils.logOut(requireActivity())
                controller.navigateToStart()
            }
        } else {
            controller.showError(result.errorMessage)
        }
    }

    /**
     * Only CheckAndUpdateUser results are handled here, and every other task type is ignored.
     */
    override fun onEvent(result: RemoteTask) {
        when(result.type) {
            TaskType.CheckAndUpdateUser -> handleUserResult(result)
            else -> Unit
        }
    }

    override fun initFromState(state: BaseFlags?) {
        super.initFromState(state)
        settingsAdapter = SettingsAdapter(activity)
        listView.adapter = settingsAdapter
        appVersionText = requireView().findViewById(R.id.app_version)
        appVersionText?.text = AppUtils.getAppVersionLabel()
        switcher = requireView().findViewById(R.id.switcher)

        firstNameText = requireView().findViewById(R.id.first_name_text)
        addressText = requireView().findViewById(R.id.address_text)
        pictureView = requireView().findViewById(R.id.picture)
        var imagePath = UserManager.userAvatarPhoto
        // With no stored avatar, the picture shows the URI of the bundled profile_photo drawable
        // instead.
        if (imagePath == null) {
            imagePath = AppUtils.resourceUri(activity, R.drawable.profile_photo).toString()
        }
        pictureView?.setImageURI(imagePath)
        pictureView?.setOnClickListener(this)
        switcher?.setOnClickListener(this)
        firstNameText?.text = UserManager.fullName
        // The address is built as city, then " state", then ", countryName". For example city
        // "Austin", state "TX" and a code that resolves to "United States" give "Austin TX, United
        // States". Without a city the text starts with a space, and a country code that does not
        // resolve adds nothing.
        var address = ""
        if (UserManager.city != null) {
            address += UserManager.city
        }
        if (!TextUtils.isEmpty(UserManager.state)) {
            address += " " + UserManager.state
        }
        if (!TextUtils.isEmpty(UserManager.country)) {
            RegionUtils.getProfileCountryByCode(UserManager.country)?.let { address += ", " + it.name }
        }

        addressText?.text = address

        textViews = requireView().findViewById(R.id.text_views)
        firstNameEdit = requireView().findViewById(R.id.edit_first_name)
        firstNameEdit?.setText(UserManager.firstName)
        lastNameEdit = requireView().findViewById(R.id.edit_last_name)
        lastNameEdit?.setText(UserManager.lastName)
        cityEdit = requireView().findViewById(R.id.edit_city)
        cityEdit?.setText(UserManager.city)

        countrySpinner = requireView().findViewById(R.id.country_spinner)
        countrySpinner?.adapter = CountrySpinnerAdapter(activity, true, true, true, true)
        countrySpinner?.onItemSelectedListener = this
        val defaultCountry = RegionUtils.getProfileCountryByCode(UserManager.country)
        if (defaultCountry != null) {
            // Position 0 of the country spinner is the entry that onItemSelected treats as no
            // country, so countries sit one place later. A country with index 3 is selected at
            // position 4.
            countrySpinner?.setSelection(defaultCountry!!.index + 1)
        }
        stateSpinner = requireView().findViewById(R.id.spinner)
        stateAdapter = StateSpinnerAdapter(activity, true, true, false, true,
                defaultCountry, stateSpinner)
        stateSpinner?.adapter = stateAdapter
        val defaultState = RegionUtils.getStateByCode(UserManager.state, UserManager.country)
        if (defaultState != null) {
            // Unlike the country spinner, the state is selected at its own index with no offset.
            stateSpinner?.setSelection(defaultState!!.index)
        }
    }

    /**
     * The cropped image is shown at once and stored as the new avatar, and loadingState is flagged
     * so the photo gets uploaded.
     */
    override fun onImageCropped(resultUri: Uri) {
        pictureView?.setImageURI(resultUri)
        UserManager.setNewAvatarAndClearThumbnail(resultUri.toString())
        loadingState.setUserPhotoToUpload(true)
    }

    /**
     * The clicked position is first mapped through settingsAdapter.adjustPosition. Values 0 to 3
     * open a sub-screen through TournamentNavigator, values 4 to 6 are handled in place, and any
     * other value does nothing.
     */
    override fun onListItemClick(listView: ListView, view: View, position: Int, id: Long) {
        controller ?: return
        var fr: ActionTaker? = null
        when (settingsAdapter?.adjustPosition(position)) {
            0 -> fr = PersonalSettingsFragment()
            1 -> fr = PasswordChangeFragment()
            2 -> fr = SettingsToggleFragment()
            3 -> fr = ContactUsFragment()
            LOG_OUT_ITEM -> showLogoutConfirm()
            LOG_ITEM -> shareLog()
            DATABASE_ITEM -> shareDatabase()
        }
        if (fr != null) {
            TournamentNavigator.applyActionTaker(dialogController, fr)
        }
    }

    override fun isEnabledFlag() = true

    private fun showLogoutConfirm() {
        // No dialog is shown when there is no controller or it is inactive.
        val activityHost = controller ?: return
        if (!activityHost.isActive) return
        val res = resources
        val pendingSubmissionsWithMediaFiles = AppUtils.countPendingUploads()
        val pendingSubmissions = AppUtils.countPendingSubmissions()
        var s = getString(R.string.cant_log_back_without_internet_connection)
        // The warning grows with the pending work. With 2 pending uploads and 3 pending
        // submissions, both plural parts are appended. With only uploads, the lost-submissions
        // text is appended, and with only submissions, the media-file text is appended.
        if (pendingSubmissionsWithMediaFiles > 0) {
            if (pendingSubmissions > 0) {
                s += "\n\n" +
                        res.getQuantityString(R.plurals.fish_submissions_with_media_part1,
                                pendingSubmissionsWithMediaFiles,
                                pendingSubmissionsWithMediaFiles) +
                        res.getQuantityString(R.plurals.fish_submissions_with_media_part2,
                                pendingSubmissions, pendingSubmissions)
            } else {
                s += "\n\n" +
                        res.getQuantityString(R.plurals.cant_log_back_lost_submissions,
                                pendingSubmissionsWithMediaFiles,
                                pendingSubmissionsWithMediaFiles)
            }
        } else if (pendingSubmissions > 0) {
            s += "\n\n" + res.getQuantityString(R.plurals.cant_log_back_media_file,
                    pendingSubmissions,
                    pendingSubmissions)
        }
        // LOGOUT_DIALOG is the tag that onFragmentToggled later reads back from the dialog's
        // arguments.
        controller.showConfirmDialog(getString(R.string.warning), s,
                getString(R.string.settings_log_out),
                getString(R.string.dialog_cancel), LOGOUT_DIALOG)
    }

    /**
     * Dialogs are told apart by the "tag" entry in their arguments. Confirming the first warning
     * opens a second, non-cancelable dialog tagged LOGOUT_DIALOG_REALLY, while declining the first
     * does nothing.
     */
    override fun onFragmentToggled(dialog: DialogFragment, confirmed: Boolean) {
        val tag = dialog.arguments?.get("tag")
        if (LOGOUT_DIALOG == tag) {
            if (confirmed) {
                val resultDialog: DialogFragment = LogoutRecommendationDialogFragment.newInstance(
                        LOGOUT_DIALOG_REALLY)
                resultDialog.isCancelable = false
                controller.showDialog(resultDialog)
            }

        } else if (LOGOUT_DIALOG_REALLY == tag) {
            if (confirmed) {
                // The logout is only prepared here. The update service is started with the
                // delete_firebase_instance_id extra, and the pending flag makes handleUserResult
                // log out and navigate once the result succeeds.
                showLoadingDialog()
                val bundle = Bundle()
                bundle.putBoolean("delete_firebase_instance_id", true)
                FDApplication.getInstance().startUpdateServiceWithExtras(name, bundle)
                loadingState.setPendingLogout(true)
                loadingState.setUserRegistered(false)
            } else {
                // Declining the second dialog posts a MessageEvent to the EventBus instead of
                // logging out.
                EventBus.getDefault().post(BaseStateSavingActivity.MessageEvent())
            }
        }
    }

    /**
     * Back and the option entry both schedule an update and mark it as requested before returning
     * false.
     */
    override fun onBackPressedHandled(): Boolean {
        requestSync()
        return false
    }

    override fun isOptionEnabled(): Boolean {
        requestSync()
        return false
    }

    private fun requestSync() {
        AppUtils.hideKeyboard(activity)
        // A delay of 0 asks for the update right away, tagged with this screen's name.
        FDApplication.getInstance().scheduleUpdate(0, screenName)
        updateRequested = true
    }

    override fun getLayoutRes() = R.layout.fragment_settings

    override fun getName() = screenName

    override fun getFragmentType() = ScreenType.SettingsHost

    override fun onClick(v: View) {
        when (v.id) {
            R.id.picture -> onPictureClick()
            // Tapping the switcher flips to the next view, moves focus to the first-name field and
            // raises the keyboard for it.
            R.id.switcher -> {
                switcher?.showNext()
                firstNameEdit?.requestFocus()
                ErrorDisplayUtils.showKeyboard(firstNameEdit, activity)
            }
        }
    }

    private fun onPictureClick() {
        pickImage()
    }

    /**
     * Calls are ignored without an adapter view or an active controller. Position 0 clears the
     * state list, and any other position passes the selected Country to the state adapter so it
     * lists that country's states.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        adapterView ?: return
        val activityHost = controller ?: return
        if (!activityHost.isActive) return
        if (i == 0) {
            stateAdapter?.setCountry(null)
        } else {
            val country = countrySpinner?.selectedItem as Country
            stateAdapter?.setCountry(country)
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {

    }

    override fun onStop() {
        // Edits are saved on every stop, before super.onStop. Country and state stay null when
        // their spinner has no selected item.
        val firstName = firstNameEdit?.text.toString()
        val lastName = lastNameEdit?.text.toString()
        val city = cityEdit?.text.toString()
        var country: String? = null
        if (countrySpinner?.selectedItem != null) {
            country = (countrySpinner?.selectedItem as Country).code
        }
        var state: String? = null
        if (stateSpinner?.selectedItem != null) {
            state = (stateSpinner?.selectedItem as State).code
        }
        UserManager.setNewFirstName(firstName)
        UserManager.setNewLastName(lastName)
        UserManager.setNewCity(city)
        UserManager.setNewState(state)
        UserManager.setNewCountry(country)
        // An update is scheduled here only if none was requested since the last stop. The flag is
        // then reset so the next stop checks again.
        if (!updateRequested) {
            requestSync()
        }
        updateRequested = false
        super.onStop()
    }

    override fun createDefaultState() = BaseFlags()

    /**
     * The File returned by CrashReporter.backupDatabase is exposed through the app's FileProvider
     * authority and offered in a share chooser.
     */
    private fun shareDatabase() {
        val db = CrashReporter.backupDatabase()

        val share = Intent(Intent.ACTION_SEND)
        share.type = "*/*"

        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(FDApplication.getInstance(),
                        FDApplication.getInstance().fileProviderAuthority, db))
        startActivity(Intent.createChooser(share, getString(R.string.share_db)))
    }

    private fun shareLog() {
        // Nothing is shared when the log path is empty. Otherwise the log file is built from that
        // path and the strategy's file name.
        if (TextUtils.isEmpty(CustomCSVFormatStrategy.PATH)) {
            return
        }

        val share = Intent(Intent.ACTION_SEND)
        share.type = "*/*"

        val db = File(CustomCSVFormatStrategy.PATH + File.separator + CustomCSVFormatStrategy.FILE)

        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(FDApplication.getInstance(),
                        FDApplication.getInstance().fileProviderAuthority, db))
        startActivity(Intent.createChooser(share, getString(R.string.share_log)))
    }

    companion object {
        private val SCREEN_NAME = "SettingsFragment"
        private val TAG = Logs.tagFor(SettingsFragment::class.java)

        /**
         * These are the list positions after adjustPosition, so the log entry (5) comes before the
         * database entry (6).
         */
        private const val LOG_OUT_ITEM = 4
        private const val DATABASE_ITEM = 6
        private const val LOG_ITEM = 5

        private const val LOGOUT_DIALOG = "LOGOUT"
        private const val LOGOUT_DIALOG_REALLY = "REALLY"

        /**
         * Exposes SCREEN_NAME as a static getter for Java callers. getName and requestSync both
         * use it.
         */
        @JvmStatic
        val screenName: String
            get() = SCREEN_NAME
    }
}
