/*
 * Builds the shared screen for a single submission: it binds the layout's views, tints the status
 * icons, and turns failure reasons into display text. initFromState must run before subclasses
 * touch any view field, because it fills them all and sets viewModel.retrying from whether the
 * user hosts the loaded tournament. The view model is scoped to the activity, so its state is
 * shared with other fragments there. Whenever that state is not a DismissState, the
 * submit-to-another dialog is opened. Subclasses supply canResubmit, which decides between opening
 * that dialog and showing a toast.
 */
package app.submission

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.TournamentFragment
import app.model.BaseFlags
import app.tournament.viewmodel.DismissState
import app.tournament.viewmodel.TournamentListViewModel
import com.lorvebex.android.R
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.ToolbarHelper
import dialog.submit.SubmitToAnotherDialogFragment

/**
 * Each view field is null until initFromState runs and can only be assigned here, so subclasses
 * read the views but cannot replace them.
 */
abstract class AbstractSubmissionFragment : TournamentFragment<BaseFlags>(), View.OnClickListener {
    protected var photosContainer: RecyclerView? = null
        private set
    protected var switcher: ViewSwitcher? = null
        private set
    protected var switcher2: ViewSwitcher? = null
        private set
    protected var checksumSwitcher: ViewSwitcher? = null
        private set
    private var checksumContainer1: View? = null
    private var checksumContainer2: View? = null
    protected var mediaSendingText: TextView? = null
        private set
    protected var reasonText: TextView? = null
        private set
    protected var sendingText: TextView? = null
        private set
    protected var sendingContainer: View? = null
        private set
    protected var resubmitButton: Button? = null
        private set
    protected var submitToAnotherButton: Button? = null
        private set

    /**
     * Obtained through activityViewModels, so every fragment in the same activity sees the same
     * instance and its retrying, state and id fields.
     */
    val viewModel: TournamentListViewModel by activityViewModels()

    override fun createDefaultState(): BaseFlags? {
        return BaseFlags()
    }

    override fun getDialogTitle(): CharSequence {
        return ToolbarHelper.getTitle()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_my_single_submission
    }

    override // app.base.TournamentFragment
    /**
     * Always returns true after handing the back press to the controller, if there is one.
     */
    fun isBackEnabled(): Boolean {
        controller?.onBackPressed()
        return true
    }

    override // app.base.TournamentFragment
    /**
     * requireView() throws if the view is not yet created, and each 'as ImageView' cast throws if
     * the layout's ok or problem ids are not image views.
     */
    fun initFromState(state: BaseFlags?) {
        super.initFromState(state)
        photosContainer = requireView().findViewById(R.id.photos_container)
        // Orientation 0 is horizontal, so the photos scroll sideways.
        photosContainer?.setLayoutManager(LinearLayoutManager(activity, 0, false))
        resubmitButton = requireView().findViewById(R.id.resubmit)
        resubmitButton?.setVisibility(View.GONE)
        mediaSendingText = requireView().findViewById(R.id.media_sending)
        switcher = requireView().findViewById(R.id.switcher)
        switcher2 = requireView().findViewById(R.id.switcher2)
        checksumSwitcher = requireView().findViewById(R.id.switcher_checksum)
        checksumContainer1 = requireView().findViewById(R.id.checksum_container1)
        checksumContainer2 = requireView().findViewById(R.id.checksum_container2)
        sendingContainer = requireView().findViewById(R.id.sending_container)
        sendingText = requireView().findViewById(R.id.sending_txt)
        reasonText = requireView().findViewById(R.id.reason)
        submitToAnotherButton = requireView().findViewById(R.id.submit_to_another_tournament)
        submitToAnotherButton?.setVisibility(View.GONE)
        submitToAnotherButton?.setOnClickListener(this)
        resubmitButton?.setOnClickListener(this)
        ToolbarHelper.tint(requireView().findViewById<View>(R.id.ok) as ImageView, ToolbarHelper.TintColor.AQUA)
        ToolbarHelper.tint(requireView().findViewById<View>(R.id.ok2) as ImageView, ToolbarHelper.TintColor.AQUA)
        ToolbarHelper.tint(requireView().findViewById<View>(R.id.ok3) as ImageView, ToolbarHelper.TintColor.AQUA)
        ToolbarHelper.tint(requireView().findViewById<View>(R.id.ok4) as ImageView, ToolbarHelper.TintColor.AQUA)
        ToolbarHelper.tint(requireView().findViewById<View>(R.id.problem) as ImageView, ToolbarHelper.TintColor.RED)
        ToolbarHelper.tint(requireView().findViewById<View>(R.id.problem2) as ImageView, ToolbarHelper.TintColor.RED)
        ToolbarHelper.tint(requireView().findViewById<View>(R.id.problem3) as ImageView, ToolbarHelper.TintColor.RED)
        // The retrying flag is set before the checksum views are hidden and before subclasses
        // build adapters that read it.
        viewModel.retrying = UserManager.isUserHost(loadTournament())
        if (!viewModel.retrying) {
            checksumSwitcher?.setVisibility(View.GONE)
            checksumContainer1?.setVisibility(View.GONE)
            checksumContainer2?.setVisibility(View.GONE)
        }
        // Opens the submit-to-another dialog unless the state is a dismissal or the dialog is already shown
        viewModel.state.observe(viewLifecycleOwner) { h ->
            if (h !is DismissState) {
                if (parentFragmentManager.findFragmentByTag(SubmitToAnotherDialogFragment.TAG) == null) {
                    controller?.showDialog(SubmitToAnotherDialogFragment.newInstance(), SubmitToAnotherDialogFragment.TAG)
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Only the submit-to-another id is routed to resubmit; any other clicked view is ignored.
        if (v.id == R.id.submit_to_another_tournament) {
            resubmit()
        }
    }

    /**
     * When canResubmit is false, a short toast is shown instead of the dialog.
     */
    private fun resubmit() {
        if (canResubmit()) {
            controller?.showDialog(SubmitToAnotherDialogFragment.newInstance(), SubmitToAnotherDialogFragment.TAG)
        } else {
            Toast.makeText(requireContext(), R.string.resubmit, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null button is ignored. Enabling also makes the button visible, but disabling leaves its
     * visibility as it was.
     */
    fun setButtonState(button: Button?, enabled: Boolean) {
        if (button == null) {
            return
        }
        button.isEnabled = enabled
        if (enabled) {
            button.visibility = View.VISIBLE
        }
    }

    abstract fun canResubmit(): Boolean

    /**
     * Example: textFail "blur" and mediaFail "too large" give "<reason>: blur,\ntoo large".
     * mediaFail alone gives "<reason>: too large". Both null or empty give null.
     */
    fun buildFailString(textFail: String?, mediaFail: String?, httpStatus: Int? = null): String? {
        // 404 and 410 responses are reported as rejected
        if (httpStatus != null && (httpStatus == 404 || httpStatus == 410)) {
            return getString(R.string.reason_rejected)
        }
        // Stays null when neither text is present, and callers use that null to show no reason.
        var failedReason: String? = null
        if (!TextUtils.isEmpty(textFail)) {
            failedReason = getString(R.string.reason) + ": " + textFail
        }
        if (!TextUtils.isEmpty(mediaFail)) {
            failedReason = if (failedReason != null) {
                "$failedReason,\n$mediaFail"
            } else {
                getString(R.string.reason) + ": " + mediaFail
            }
        }
        return failedReason
    }
}
