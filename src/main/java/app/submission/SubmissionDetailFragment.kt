/*
 * Shows one submission's sending state by running two cursor loaders keyed on the submission's
 * timestamp and mapping their rows onto views and view-model flags owned by
 * AbstractSubmissionFragment. initFromState parses the submission JSON from the fragment
 * arguments, seeds the view model, builds the media adapter and then starts both loaders.
 * onLoadFinished sends the wrapper cursor to updateStatuses2 and the files cursor to
 * updateRejectedState and the adapter. The resubmit button disables itself and requests a sync for
 * the same timestamp.
 */
package app.submission

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.adapters.CursorMediaAdapter
import app.model.BaseFlags
import app.screens.ScreenType
import app.sync.SyncAdapter2
import com.lorvebex.android.R
import com.lorvebex.android.provider.ProviderContract
import com.lorvebex.android.provider.ProviderContract.MediaColumnNames
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.GsonFactory
import com.lorvebex.android.utils.Logs
import com.lorvebex.android.utils.ToolbarHelper
import com.orhanobut.logger.Logger

/**
 * Shows submission details for the ones that are already sent or queued for sending.
 */
class SubmissionDetailFragment : AbstractSubmissionFragment(), LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set only in initFromState; reading it earlier, including from onCreateLoader, throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var submissionWrapper: FishSubmissionWrapper;
	/**
	 * Stays null until setupAdapter runs, so onLoadFinished uses a safe call.
	 */
	private var adapter: CursorMediaAdapter? = null

	/**
	 * The resubmit button is disabled and a refresh requested only when the network is available
	 * and no sync is already active, so repeated taps cannot queue extra requests.
	 */
	private fun resubmit2() {
		if (!AppUtils.isNetworkAvailable()) {
			Toast.makeText(activity, R.string.error_not_online, Toast.LENGTH_LONG).show()
		} else {
			if (SyncAdapter2.isSyncActive(activity)) {
				Toast.makeText(activity, R.string.sync_already_running, Toast.LENGTH_SHORT).show()
			} else {
				setButtonState(resubmitButton, false)
				SyncAdapter2.requestRefresh(activity, submissionWrapper.timestamp)
			}
		}
	}

	/**
	 * Initializes the media files adapter.
	 */
	private fun setupAdapter() {
		// Media images are sized to 85% of the screen width, e.g. 1080 px wide gives 918 px.
		val imageSize = (ToolbarHelper.getScreenWidth(activity) * 0.85).toInt()
		adapter = CursorMediaAdapter(activity, imageSize, viewModel.retrying)
		photosContainer?.adapter = adapter
	}

	/**
	 * Joins failed_reason from every file row into one string and shows child 1 of
	 * checksumSwitcher if any row reports a rejected validation status; an empty or null cursor
	 * only logs and leaves the switcher as it was.
	 */
	private fun updateRejectedState(files: Cursor?) {
		if (files == null || files.count < 1) {
			Logs.warning(TAG, "Warning: failed to load media files statuses from db. ")
		} else {
			var failedReason = ""
			if (files.moveToFirst()) {
				do {
					val index = files.getColumnIndex("failed_reason")
					// A null reason is appended as the text "null", which cannot match the
					// rejected phrase.
					failedReason += files.getString(index)
				} while (files.moveToNext())
			}
			if (failedReason.contains("validation status: rejected")) {
				checksumSwitcher?.displayedChild = 1
			} else {
				checksumSwitcher?.displayedChild = 0
			}
		}
	}

	/**
	 * Reads only the first row, which is all the wrapper loader's LIMIT 1 returns; an empty cursor
	 * changes nothing.
	 */
	private fun updateStatuses2(oneWrapper : Cursor) {
		if (!oneWrapper.moveToFirst()) {
			return
		}
		// The uploaded column goes into speciesSelected, media_uploaded into refreshing and
		// media_upload_failed into detailsVisible, and the branches below test these three fields.
		viewModel.speciesSelected = oneWrapper.getInt(oneWrapper.getColumnIndex("uploaded")) == 1
		val failed = oneWrapper.getInt(oneWrapper.getColumnIndex("failed")) == 1
		viewModel.refreshing = oneWrapper.getInt(oneWrapper.getColumnIndex(MediaColumnNames.MEDIA_UPLOADED_COLUMN)) == 1
		viewModel.detailsVisible = oneWrapper.getInt(oneWrapper.getColumnIndex(MediaColumnNames.MEDIA_UPLOAD_FAILED_COLUMN)) == 1
		val httpStatus = oneWrapper.getInt(oneWrapper.getColumnIndex("http_status"))
		val failReason = oneWrapper.getString(oneWrapper.getColumnIndex("failed_reason"))
		val mediaFailReason = oneWrapper.getString(oneWrapper.getColumnIndex(MediaColumnNames.MEDIA_FAIL_REASON_COLUMN))
		val failString = buildFailString(failReason, mediaFailReason, httpStatus)

		Logger.d("MySingleSubmissionFragment with submissionWrapper: %s", submissionWrapper)
		Logger.d("MySingleSubmissionFragment updateStatuses() textUploaded: %s, failed: %s, media_uploaded: %s, media_upload_failed: %s," + "httpStatus: %s, failReason: %s, mediaFailReason: %s" + "failString: %s",
				viewModel.speciesSelected, failed, viewModel.refreshing, viewModel.detailsVisible,
				httpStatus, failReason, mediaFailReason, failString)

		// The check is case-insensitive and is skipped while the view model is retrying.
		if (!viewModel.retrying && mediaFailReason != null && mediaFailReason.lowercase().contains("rejected")) {
			// Rejected media counts as uploaded rather than as failed
			viewModel.detailsVisible = false
			viewModel.refreshing = true
		}

		// The reason text is cleared only when neither the text part nor the media failed.
		if (!failed && !viewModel.detailsVisible) {
			reasonText?.text = null as String?
		} else {
			reasonText?.text = failString
		}
		// Pending state means nothing failed and the text or the media is not yet uploaded. With
		// uploaded=1, media_uploaded=0 and no failures, it shows the media sending line and
		// switcher child 0.
		if (!failed && !viewModel.detailsVisible && (!viewModel.speciesSelected || !viewModel.refreshing)) {
			if (SyncAdapter2.isSyncActive(activity)) {
				sendingText?.setText(R.string.sending)
				setButtonState(resubmitButton, false)
				setButtonState(submitToAnotherButton, false)
			} else {
				sendingText?.setText(R.string.sending_waiting)
			}
			sendingContainer?.visibility = View.VISIBLE
			if (viewModel.speciesSelected) {
				mediaSendingText?.visibility = View.VISIBLE
				switcher?.visibility = View.VISIBLE
				switcher?.displayedChild = 0
			} else {
				mediaSendingText?.visibility = View.GONE
				switcher?.visibility = View.GONE
				switcher?.displayedChild = 1
			}
			switcher2?.visibility = View.GONE
		} else {
			// Finished or failed: with both parts uploaded only "submit to another" is enabled;
			// otherwise a failure occurred and resubmit is enabled.
			sendingContainer?.visibility = View.GONE
			switcher?.visibility = View.VISIBLE
			switcher2?.visibility = View.VISIBLE
			if (viewModel.speciesSelected && viewModel.refreshing) {
				switcher2?.displayedChild = 0
				setButtonState(resubmitButton, false)
				setButtonState(submitToAnotherButton, true)
			} else {
				switcher2?.displayedChild = 1
				setButtonState(resubmitButton, true)
				setButtonState(submitToAnotherButton, false)
			}
		}
	}

	override fun onLoaderReset(loader: Loader<Cursor>) {}

	/**
	 * Both queries filter on submissionWrapper.timestamp, and any id other than the two constants
	 * throws.
	 */
	override fun onCreateLoader(id: Int, args: Bundle?): CursorLoader {
		return when (id) {
			SUBMISSION_WRAPPER_STATUS_QUERY_ID -> {
				val uri = ProviderContract.SubmissionWrapperColumns.buildUriForTimestamp(submissionWrapper.timestamp)
				val selection = "timestamp = " + submissionWrapper.timestamp
				// media_uploaded is 1 when the count of submitted and uploaded files equals the
				// count of submitted files (3 of 3 gives 1, and 0 submitted also gives 1);
				// media_upload_failed is 1 when any file for the timestamp has failed, whether
				// submitted or not.
				val projection = arrayOf("timestamp",
						"tournament_id",
						"tournament_name",
						"submitted",
						"species_name",
						"length_text",
						"uploaded",
						"failed",
						"failed_reason",
						"http_status",
						"retry_count",
						"json_body",
						MediaColumnNames.FAILED_REASON_SELECTION,
						" (SELECT count(*) \n" +
								"                            FROM files \n" +
								"                            WHERE files.timestamp = submission_wrappers.timestamp \n" +
								"                            AND files.uploaded = 1 \n" +
								"                            AND files.submitted = 1 \n" +
								"                         ) = (SELECT count(*) \n" +
								"                                FROM files \n" +
								"                                WHERE files.timestamp = submission_wrappers.timestamp \n" +
								"                                AND files.submitted = 1 ) \n" +
								"                         AS media_uploaded ",
						" (SELECT count(*) \n" +
								"                            FROM files \n" +
								"                            WHERE files.timestamp = submission_wrappers.timestamp \n" +
								"                            AND files.failed = 1 \n" +
								"                         ) > 0 AS media_upload_failed ")
				SubmissionWrapperLoader(uri, projection, selection, requireActivity())
			}
			SUBMISSION_FILES_QUERY_ID -> {
				val uri = ProviderContract.FileColumns.JOINED_WITH_WRAPPERS_URI
				// Aliases keep the wrapper's and the file's failed columns apart in the joined
				// result.
				val projection = arrayOf("files.uploaded", "submission_wrappers.failed AS submission_wrappers_failed", "files.failed AS files_failed", "files.failed_reason", "files.uri")
				val selection = "files.timestamp = " + submissionWrapper.timestamp + " AND files.submitted = 1 "
				SubmissionFilesLoader(uri, projection, selection, requireActivity())
			}
			else -> throw RuntimeException("Unexpected Loader id")
		}
	}

	/**
	 * Loader that fetches wrapper data.
	 */
	class SubmissionWrapperLoader(uri: Uri, projection: Array<String>?, selection: String?, activity: FragmentActivity) :
			CursorLoader(activity, uri, projection, selection, null,
					" submission_wrappers.timestamp DESC LIMIT 1")

	/**
	 * Loader that fetches media files associated with wrapper.
	 */
	class SubmissionFilesLoader(uri: Uri, projection: Array<String>?, selection: String?, activity: FragmentActivity) :
			CursorLoader(activity, uri, projection, selection, null, " name DESC ")

	/**
	 * The two loader ids are handled independently, and null cursors are ignored.
	 */
	override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
		if (loader.id == SUBMISSION_WRAPPER_STATUS_QUERY_ID && cursor != null) {
			updateStatuses2(cursor)
		}
		if (loader.id == SUBMISSION_FILES_QUERY_ID && cursor != null) {
			// Runs before swapCursor, and its scan leaves the cursor past the last row.
			updateRejectedState(cursor)
			adapter?.swapCursor(cursor)
		}
	}

	override fun initFromState(baseFlags: BaseFlags?) {
		// The wrapper must be parsed before the loaders start because onCreateLoader builds its
		// queries from it.
		submissionWrapper = GsonFactory.parseJson(requireArguments().getString("submission_wrapper"), FishSubmissionWrapper::class.java)
		viewModel.tournamentId = submissionWrapper.submissionId
		viewModel.catchTimestamp = submissionWrapper.timestamp
		viewModel.excludedTournamentId = submissionWrapper.tournamentId
		super.initFromState(baseFlags)
		// The adapter is created before the loaders start, so the first files cursor has an
		// adapter to go to.
		setupAdapter()
		// initLoader reuses an existing loader with the same id, so recreating the fragment does
		// not run the queries again from scratch.
		LoaderManager.getInstance(this).initLoader(SUBMISSION_WRAPPER_STATUS_QUERY_ID, null, this)
		LoaderManager.getInstance(this).initLoader(SUBMISSION_FILES_QUERY_ID, null, this)
	}

	/**
	 * The parent handles the shared buttons, and only the resubmit id is added here.
	 */
	override fun onClick(v : View) {
		super.onClick(v)
		if (v.id == R.id.resubmit) resubmit2()
	}

	override fun getFragmentType(): ScreenType = ScreenType.MySingleSubmission

	override fun canResubmit(): Boolean = resubmitButton?.isEnabled == false

	companion object {
		private val TAG = Logs.tagFor(SubmissionDetailFragment::class.java)
		/**
		 * These ids pick both the query in onCreateLoader and the handler in onLoadFinished, so
		 * they must differ.
		 */
		private const val SUBMISSION_WRAPPER_STATUS_QUERY_ID = 10
		private const val SUBMISSION_FILES_QUERY_ID = 11
	}
}
