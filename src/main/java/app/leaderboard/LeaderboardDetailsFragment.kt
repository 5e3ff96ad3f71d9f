/*
 * Shows the details of one leaderboard entry. initFromState reads the url, the entry JSON and an
 * optional submission JSON from the arguments, then fills the entry-level fields at once. If no
 * submission was passed and a url exists, it starts GetEntryDetailsTask; otherwise it binds what
 * it has. The task result comes back through onEvent and handleResponse into bindDetails, which
 * overwrites those fields with submission data and builds the media strip. The submission field
 * decides between fetching and binding, and onVisibilityChanged uses it to request again while it
 * is still empty.
 */
package app.leaderboard

import app.navigation.TournamentNavigator
import app.adapters.TournamentMediaAdapter
import android.util.DisplayMetrics
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.TournamentFragment
import com.lorvebex.android.R
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import com.lorvebex.android.utils.GsonFactory
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.ToolbarHelper
import app.leaderboard.responses.EntryDetailsTask
import app.leaderboard.responses.RemoteTask
import app.screens.ScreenType
import app.model.BaseFlags
import app.tasks.GetEntryDetailsTask
import app.tasks.TaskType
import java.util.Locale

class LeaderboardDetailsFragment : TournamentFragment<BaseFlags>() {
    private var adapter: TournamentMediaAdapter? = null
    private var photosView: RecyclerView? = null
    private var emptyView: TextView? = null
    private var nameView: TextView? = null
    private var speciesView: TextView? = null
    private var lengthView: TextView? = null
    private var weightView: TextView? = null
    private var weightLabelView: TextView? = null
    private var publicCommentView: TextView? = null
    private var detailsLayout: View? = null
    private var weightFrame: View? = null
    private var publicCommentFrame: View? = null
    private var dateView: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * entry is parsed from the arguments, submission comes either from the arguments or from the
     * network, and showWeight is computed once in initFromState.
     */
    private var entry: Entry? = null
    private var category: Category? = null
    private var url: String? = null
    private var submission: EntryDetailsJSONResponse? = null
    private var showWeight = true
    private val dateFormatter = DateFormats()

    override fun getName(): String = "LeaderboardDetails"

    /**
     * A new adapter is built on every call. Both branches hide the progress bar, and a null list
     * is treated like an empty one, showing the empty view.
     */
    private fun showPhotos(photos: List<Any>?) {
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        // media items take 85% of the screen width
        val targetWidth = (dm.widthPixels * .85).toInt()
        adapter = TournamentMediaAdapter(activity, targetWidth, photos, false)
        photosView?.adapter = adapter
        progressBar?.visibility = View.GONE
        if (!photos.isNullOrEmpty()) {
            emptyView?.visibility = View.GONE
            photosView?.visibility = View.VISIBLE
        } else {
            photosView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }
    }

    /**
     * On failure, submission stays as it was, so a later visibility change can request the details
     * again.
     */
    private fun handleResponse(task: EntryDetailsTask) {
        if (task.isSuccess) {
            submission = task.entryDetails
            bindDetails()
        } else {
            controller?.showError(task.errorMessage)
        }
    }

    /**
     * Writes the submission's fields over the entry-level values that initFromState set. With no
     * submission and no url, nothing will arrive, so the "no submissions" state is shown. With a
     * url, it returns quietly and leaves the view as it is while the fetch runs.
     */
    private fun bindDetails() {
        val response = submission
        if (response == null) {
            if (url == null) {
                detailsLayout?.visibility = View.GONE
                emptyView?.visibility = View.VISIBLE
                emptyView?.setText(getText(R.string.no_submissions))
                progressBar?.visibility = View.GONE
            }
            return
        }
        lengthView?.text = response.measured_value.toString()
        if (showWeight) {
            // Points categories put calculated_score in the weight slot (initFromState sets its
            // label to "points"); other categories show weight. Locale.ENGLISH keeps the decimal
            // separator a dot on every device, e.g. 3.456 becomes "3.46".
            if (category?.type == "Points") {
                if (response.calculated_score != null) {
                    weightView?.text = String.format(Locale.ENGLISH, "%.2f", response.calculated_score)
                }
            } else {
                if (response.weight != null) {
                    val scaledWeight = response.weight ?: 0
                    weightView?.text = String.format(Locale.ENGLISH, "%.2f", scaledWeight)
                }
            }
        } else {
            // The frame is hidden when the category neither translates to weight nor is of type
            // Points.
            weightFrame?.visibility = View.GONE
        }
        if (response.public_comment != null) {
            publicCommentView?.text = response.public_comment
            publicCommentFrame?.visibility = View.VISIBLE
        } else {
            publicCommentFrame?.visibility = View.GONE
        }
        // When the submission has no species, the name taken from the entry in initFromState
        // stays.
        if (response.species != null) {
            speciesView?.text = response.species!!.name
        }
        val isHostTournament = UserManager.isUserHost(loadTournament())
        dateView?.text = DateUtils2.formatDisplayDateTime(response.mobile_create_date, dateFormatter)
        // Replaces the entry-based text set in initFromState with participant info built from the
        // submission.
        nameView?.text = AppUtils.formatParticipantInfo(response, isHostTournament)
        // Photos come first and videos follow, in one list. The media section is only updated when
        // photos is non-null. The !! on each item means a null element throws
        // NullPointerException.
        if (response.photos != null) {
            val list: MutableList<Any> = ArrayList()
            for (p in response.photos.orEmpty()) {
                list.add(p!!)
            }
            for (v in response.videos.orEmpty()) {
                list.add(v!!)
            }
            showPhotos(list)
        }
    }

    override fun createDefaultState(): BaseFlags = BaseFlags()

    override fun getLayoutRes(): Int = R.layout.fragment_leaderboard_details

    /**
     * Fetches again when the screen becomes visible while no submission has loaded and a url
     * exists, for example after a failed request.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible && submission == null && url != null) {
            controller?.execute(GetEntryDetailsTask(name, url))
        }
    }

    /**
     * Only GetEntryDetails results are handled, and the cast depends on that type check.
     */
    override fun onEvent(result: RemoteTask) {
        if (result.getType() === TaskType.GetEntryDetails) {
            handleResponse(result as EntryDetailsTask)
        }
    }

    override fun usesDialogController(): Boolean = true

    /**
     * The arguments are parsed before super.initFromState, while the category lookup and view
     * binding come after it.
     */
    override fun initFromState(state: BaseFlags?) {
        url = requireArguments().getString("url")
        entry = GsonFactory.parseJson(requireArguments().getString("entry"), Entry::class.java)
        val sublmsJson = requireArguments().getString("submission")
        if (sublmsJson != null) {
            submission = GsonFactory.parseJson(sublmsJson, EntryDetailsJSONResponse::class.java)
        }
        super.initFromState(state)
        category = requireTournament2().getCategory(entry?.category)
        // For example, a category of type Points with translate_to_weight false still shows the
        // weight frame, with the "points" label.
        showWeight = category?.translate_to_weight == true || category?.type == "Points"
        progressBar = requireView().findViewById(R.id.progress_bar)
        emptyView = requireView().findViewById(android.R.id.empty)
        nameView = requireView().findViewById(R.id.name)
        speciesView = requireView().findViewById(R.id.species)
        lengthView = requireView().findViewById(R.id.length)
        weightView = requireView().findViewById(R.id.weight)
        weightLabelView = requireView().findViewById(R.id.weight_label)
        publicCommentView = requireView().findViewById(R.id.public_comment)
        weightFrame = requireView().findViewById(R.id.weight_frame)
        publicCommentFrame = requireView().findViewById(R.id.public_comment_frame)
        dateView = requireView().findViewById(R.id.date)
        val isHostTournament = UserManager.isUserHost(loadTournament())
        nameView?.text = AppUtils.formatEntryInfo(entry, isHostTournament)
        speciesView?.text = entry?.getSpeciesName()
        val submissionIds = entry?.submissionIds
        // The entry's score fills the length only when the entry has exactly one submission.
        // Otherwise it waits for bindDetails.
        if (submissionIds != null && submissionIds.size == 1) {
            lengthView?.text = entry?.getScore().toString()
        }
        if (showWeight) {
            if (category?.type == "Points") {
                weightLabelView?.text = getString(R.string.points)
            } else {
                weightLabelView?.text = getString(R.string.weight)
            }
        }
        detailsLayout = requireView().findViewById(R.id.linearLayout2)
        photosView = requireView().findViewById(R.id.photos_container)
        val phtLayoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        photosView?.layoutManager = phtLayoutManager
        // Same condition as in onVisibilityChanged: fetch only when nothing is cached and a url
        // exists.
        if (submission == null && url != null) {
            controller?.execute(GetEntryDetailsTask(name, url))
        } else {
            bindDetails()
        }
    }

    override fun getDialogTitle(): String? = getString(R.string.label_leaderboard)

    override fun setHomeIcon(toolbar: Toolbar) {
        ToolbarHelper.applyToolbar(activity, toolbar)
    }

    override fun getFragmentType(): ScreenType = ScreenType.LeaderboardDetails

    /**
     * Finishes the hosting activity through the navigator and reports the option as handled.
     */
    override fun isOptionEnabled(): Boolean {
        TournamentNavigator.finishActivity(controller)
        return true
    }
}
