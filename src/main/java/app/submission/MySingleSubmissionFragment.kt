/*
 * Shows one submission, parsed from the JSON in the fragment arguments, using the base fragment's
 * views. initFromState fills the shared view model from the submission, lets the base class bind
 * views and set retrying, and then builds the media list and the status display. The status logic
 * reads isFailed and failedReason to pick what is shown. Depending on that choice, it shows a
 * sending message or switches between a state with submit-to-another enabled and a failed state
 * with resubmit enabled.
 */
package app.submission

import android.view.View
import app.adapters.PendingMediaAdapter
import app.screens.ScreenType
import app.model.BaseFlags
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.R
import com.lorvebex.android.model.mysubmissions.ApiSubmission
import com.lorvebex.android.utils.GsonFactory
import com.lorvebex.android.utils.ToolbarHelper
import java.util.Locale

class MySingleSubmissionFragment : AbstractSubmissionFragment() {

    private lateinit var apiSubmission: ApiSubmission
    private var photoAdapter: PendingMediaAdapter? = null

    /**
     * Photos come first, then videos, all in one list, and '!!' throws on any null entry. Each
     * item is 85% of the screen width, so a 1080-pixel screen gives 918.
     */
    private fun setupMediaAdapter() {
        val list = ArrayList<Any?>()
        if (apiSubmission.photos != null) {
            for (photo in apiSubmission.photos) {
                list.add(photo!!)
            }
        }
        if (apiSubmission.videos != null) {
            for (video in apiSubmission.videos) {
                list.add(video!!)
            }
        }
        photoAdapter = PendingMediaAdapter(requireActivity(), (ToolbarHelper.getScreenWidth(activity) * 0.85).toInt(), list, viewModel.retrying)
        photosContainer?.setAdapter(photoAdapter)
    }

    private fun updateStatusViews() {
        // The failed flag and the refreshing flag start out as opposites.
        viewModel.detailsVisible = apiSubmission.isFailed
        viewModel.refreshing = !viewModel.detailsVisible
        var failedReason = apiSubmission.failedReason
        // For a non-host, any reason containing "rejected" in any case is treated as not failed,
        // and the reason is dropped.
        if (!viewModel.retrying && failedReason != null) {
            val failedReasonLowercase = failedReason.lowercase(Locale.ROOT)
            if (failedReasonLowercase.contains("rejected")) {
                viewModel.detailsVisible = false
                viewModel.refreshing = true
                failedReason = null
            }
        }
        // This check is case-sensitive. For a non-host, any "rejected" reason was already cleared
        // above, so child 1 can only be reached while retrying.
        if (failedReason == null || !failedReason.contains("validation status: rejected")) {
            checksumSwitcher?.setDisplayedChild(0)
        } else {
            checksumSwitcher?.setDisplayedChild(1)
        }
        // Example: reason "timeout" gives "<reason>: timeout", while a null reason gives null and
        // the text is cleared.
        val statusMessage = buildFailString(null, failedReason)
        if (viewModel.detailsVisible) {
            reasonText?.setText(statusMessage)
        } else {
            reasonText?.setText(null as CharSequence?)
        }
        if (!viewModel.detailsVisible && !viewModel.refreshing) {
            if (AppUtils.isNetworkAvailable()) {
                sendingText?.setText(R.string.sending)
            } else {
                sendingText?.setText(R.string.sending_waiting)
            }
            sendingContainer?.visibility = View.VISIBLE
            mediaSendingText?.visibility = View.VISIBLE
            switcher?.visibility = View.VISIBLE
            switcher2?.visibility = View.GONE
        } else {
            sendingContainer?.visibility = View.GONE
            switcher?.visibility = View.VISIBLE
            switcher2?.visibility = View.VISIBLE
            switcher?.setDisplayedChild(0)
            // Refreshing enables submit-to-another and disables resubmit, and the failed case does
            // the reverse.
            if (viewModel.refreshing) {
                switcher2?.setDisplayedChild(0)
                setButtonState(resubmitButton, false)
                setButtonState(submitToAnotherButton, true)
            } else {
                switcher2?.setDisplayedChild(1)
                setButtonState(resubmitButton, true)
                setButtonState(submitToAnotherButton, false)
            }
        }
    }

    override fun initFromState(state: BaseFlags?) {
        // requireArguments() throws if the fragment has no arguments. The view model ids are set
        // before the base class runs its setup.
        apiSubmission = GsonFactory.parseJson(requireArguments().getString("api_submission"), ApiSubmission::class.java)
        viewModel.tournamentId = apiSubmission.id
        viewModel.catchTimestamp = apiSubmission.timestamp
        viewModel.excludedTournamentId = apiSubmission.tournamentId
        super.initFromState(state)
        // This must come after super.initFromState, which binds photosContainer and sets the
        // retrying flag that the adapter reads.
        setupMediaAdapter()
        updateStatusViews()
    }

    /**
     * True only when the resubmit button exists and is disabled, as in the refreshing state. This
     * lets resubmit open the dialog rather than show the toast.
     */
    override fun canResubmit(): Boolean {
        val button = resubmitButton
        return button != null && !button.isEnabled
    }

    override fun getFragmentType(): ScreenType {
        return ScreenType.MySingleSubmissionFromApi
    }
}
