/*
 * Shows one tournament leaderboard submission to a host and lets them confirm it, deny it, or save
 * edits to its species, length and public comment. initFromState reads the entry, URL and an
 * optional preloaded submission from the arguments and binds the views. It then either fills the
 * form at once or requests the details, whose result arrives through onEvent and populateFields.
 * Confirm, deny and save all go through submitPatch, which sends species and length only when they
 * changed, and the activity finishes once the update succeeds. Back, settings and my-submissions
 * navigation store a pendingAction first and then ask for confirmation when there are edits, and a
 * positive dialog result runs that stored action.
 */
package app.leaderboard

import android.app.Dialog
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TournamentMediaAdapter
import app.adapters2.SpecieSpinnerAdapter
import app.base.TournamentFragment
import app.screens.ScreenType
import app.databinding.DialogPhotosWarningBinding
import app.leaderboard.responses.EntryDetailsTask
import app.leaderboard.responses.RemoteTask
import app.leaderboard.responses.UpdateEntryDetailsTask as UpdateEntryDetailsResult
import app.model.BaseFlags
import app.navigation.TournamentNavigator
import app.tasks.GetEntryDetailsTask
import app.tasks.TaskType
import app.tasks.UpdateEntryDetailsTask
import com.lorvebex.android.R
import com.lorvebex.android.activity.base.BaseFDActivity.NavigationTarget
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.remoteapi.requests.PatchRequest
import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.DateFormats
import com.lorvebex.android.utils.DateUtils2
import com.lorvebex.android.utils.GsonFactory
import com.lorvebex.android.utils.ToolbarHelper
import com.lorvebex.android.views.CustomErrorEditLayout
import com.lorvebex.android.views.CustomErrorEditText
import java.util.Locale

/**
 * Implements OnClickListener itself, so the confirm, deny and save buttons share one onClick that
 * tells them apart by view id.
 */
class LeaderboardDetailsForHostFragment : TournamentFragment<BaseFlags>(), OnClickListener {
    /**
     * View references stay null until initFromState looks them up, and most later uses are guarded
     * by null checks or safe calls.
     */
    private var photosRecycler: RecyclerView? = null
        private var emptyView: TextView? = null
        private var nameView: TextView? = null
        private var speciesSpinner: Spinner? = null
        private var lengthInput: CustomErrorEditText? = null
        private var weightInput: CustomErrorEditText? = null
        private var publicCommentInput: CustomErrorEditText? = null

        private var weightLayout: CustomErrorEditLayout? = null
        private var publicCommentFrame: View? = null
        private var dateView: TextView? = null
        private var confirmButton: Button? = null
        private var denyButton: Button? = null
        private var saveButton: Button? = null
        private var progressBar: ProgressBar? = null
        /**
         * Rebuilt on each setPhotos call instead of being updated in place.
         */
        private var photosAdapter: TournamentMediaAdapter? = null
        /**
         * Parsed from the "entry" argument. Its species is the baseline that selectedSpecieId
         * compares against, and its participation id goes into each patch.
         */
        private var entry: Entry? = null
        /**
         * Details URL from the "url" argument, passed to every GetEntryDetailsTask this screen
         * submits.
         */
        private var url: String? = null

        private val dateFormatter = DateFormats()

        /**
         * Looked up from the entry's category. It decides whether the weight field is shown and
         * whether that field holds points or weight.
         */
        private var category: Category? = null
        /**
         * Loaded submission details, null until they are preloaded from the arguments or fetched.
         * Change checks and patches depend on it, and onEntryUpdated writes the saved values back
         * into it.
         */
        private var submission: EntryDetailsJSONResponse? = null
        /**
         * True when the category translates to weight or has type "Points". It is computed once in
         * initFromState before populateFields reads it.
         */
        private var useWeightField = false
        /**
         * Target chosen by the last back, home, settings or my-submissions hook. It is set before
         * any leave dialog, so onFragmentToggled knows where to go. It is never cleared after use.
         */
        private var pendingAction: NavigationTarget? = null

        override fun getFragmentType(): ScreenType {
            return ScreenType.LeaderboardDetailsForHost
        }

        override fun getName(): String {
            return "LeaderboardDetails"
        }

        /**
         * Refetches only while no submission is held. A screen whose first load failed retries
         * each time it becomes visible, while a loaded screen keeps its data and edits.
         */
        override fun onVisibilityChanged(makeVisible: Boolean) {
            super.onVisibilityChanged(makeVisible)

            if (makeVisible && submission == null) {
                controller?.submitTask(GetEntryDetailsTask(name, url))
            }
        }

        override fun createDefaultState(): BaseFlags {
            return BaseFlags()
        }

        override fun getLayoutRes(): Int {
            return R.layout.fragment_leaderboard_details_for_host
        }

        /**
         * Records my-submissions as the target before the check, so a confirmed leave dialog opens
         * that screen through performPendingNavigation.
         */
        override fun isBackEnabled(): Boolean {
            pendingAction = NavigationTarget.MY_SUBMISSIONS
            return hasPendingChanges()
        }

        /**
         * Routes finished remote tasks by type. The casts rely on each type carrying its matching
         * result class, and any other type is ignored.
         */
        override fun onEvent(result: RemoteTask) {
            when (result.type) {
                TaskType.GetEntryDetails -> onEntryDetailsLoaded(result as EntryDetailsTask)
                TaskType.UpdateSubmission -> onEntryUpdated(result as UpdateEntryDetailsResult)
                else -> {}
            }
        }

        /**
         * Returns a species id only when the spinner choice is a known species that differs from
         * the entry's species. Null means either no change or an unknown name, and only the
         * unknown case shows a toast. For example, with entry species id 4, a spinner species of
         * id 4 gives null and one of id 7 gives 7. Both hasPendingChanges and submitPatch read
         * this, so either can show the toast.
         */
        private val selectedSpecieId: Long?
            get() {
                //get the specie from the spinner
                val specieName = speciesSpinner?.selectedItem as String
                //find the specie in our specie list
                val specie = requireTournament2().getSpecie(specieName)
                if (specie != null) {
                    //the specie of the entry
                    val currentSpecie = entry?.species

                    //return the id of this specie, if it differs from the entry's
                    return if (currentSpecie == null || currentSpecie.getId() != specie.getId()) specie.getId() else null
                } else {
                    Toast.makeText(
                        activity,
                        R.string.toast_no_species,
                        Toast.LENGTH_SHORT
                    )
                        .show()

                    return null
                }
            }

        /**
         * Confirm keeps the typed edits and sets verified to true.
         */
        private fun confirmSubmission() {
            submitPatch(false, true, false)
        }

        /**
         * Deny sends a null verified value and forces the length to zero, while species and
         * comment are still taken from the form.
         */
        private fun denySubmission() {
            submitPatch(false, null, true)
        }

        /**
         * Reports false until a submission is loaded. A change means a new species compared with
         * the submission's species, a new length, or a different comment. When there is a change,
         * the leave confirmation is shown before true is returned.
         */
        private fun hasPendingChanges(): Boolean {
            // With no loaded details there is nothing to compare against, so leaving is never
            // blocked.
            if (submission == null) {
                return false
            }

            val currentSpeciesId = selectedSpecieId
            // Non-null only when the length field parses to a number that differs from the stored
            // measured value, so any non-null value counts as a change.
            val currentValue = parseMeasuredValue()
            val commentText = if (publicCommentInput?.text != null) publicCommentInput?.text
                .toString() else ""
            // A missing stored comment compares as empty, so an empty field over no saved comment
            // is not a change.
            val lastCommentText =
                if (submission!!.public_comment != null) submission!!.public_comment else ""

            // selectedSpecieId already filters against the entry's species, and this test also
            // requires a difference from the submission's species id. Both must differ for a
            // species change to count.
            if (
                (currentSpeciesId != null && currentSpeciesId != submission!!.species?.id) ||
                currentValue != null || commentText != lastCommentText
            ) {
                // if there is something new, ask first; onFragmentToggled performs the navigation
                controller?.showMessageDialog(getString(R.string.leave), getString(R.string.leave_changes_are_you_sure), true)
                return true
            } else {
                return false
            }
        }

        /**
         * A successful load replaces the held details and refills the form. On failure submission
         * stays null, which lets onVisibilityChanged request it again.
         */
        private fun onEntryDetailsLoaded(event: EntryDetailsTask) {
            if (event.isSuccess) {
                submission = event.entryDetails
                populateFields()
            } else {
                controller?.showInfoOnce(event.errorMessage)
            }
        }

        /**
         * Save keeps the submission's current verified value by passing omitVerification.
         */
        private fun saveSubmission() {
            submitPatch(true, null, false)
        }

        /**
         * Builds the patch from the form. Verification comes from the loaded submission when
         * omitVerification is set and from verify otherwise. Length is zero for a deny and
         * otherwise comes from parseMeasuredValue, which is null when unchanged, and species is
         * null when unchanged. Nothing happens unless the controller exists and is active. For
         * example, saving "12.5 cm" over a stored 12.0 sends length 12.5 and the old verified
         * flag.
         */
        private fun submitPatch(omitVerification: Boolean, verify: Boolean?, isDeny: Boolean?) {
            if (controller != null && controller!!.isActive) {
                // The server id and the verified flag come from submission, so no patch can be
                // built before the details arrive.
                if (submission == null) {
                    Toast.makeText(
                        activity,
                        R.string.error_submission_not_downloaded, Toast.LENGTH_LONG
                    )
                        .show()
                    return
                }

                val verification =
                    if (omitVerification) submission!!.verified else verify

                AppUtils.hideKeyboard(activity)

                val commentText = publicCommentInput?.text.toString()
                // An empty comment is sent as null rather than as an empty string.
                val comment = if (commentText.isEmpty()) null else commentText
                // denying sends a length of zero
                val length = if (isDeny == true)
                    0f
                else
                    parseMeasuredValue()
                // Null when the entry or its participation is missing, and passed into the request
                // as it is.
                val participationId = entry?.participation?.id
                val speciesId = selectedSpecieId

                val data = PatchRequest(
                    participationId, speciesId,
                    length, comment, verification
                )

                // The result comes back through onEvent as UpdateSubmission and is handled by
                // onEntryUpdated.
                controller?.submitTask(
                    UpdateEntryDetailsTask(
                        name,
                        data, requireTournament2().id, submission!!.id
                    )
                )
            }
        }

        /**
         * Calls dismissDialog first. On success the saved measured value, verified flag, comment
         * and species id are copied into submission before the activity finishes, but the species
         * id is copied only when a species object already exists. On failure the error is shown
         * once and the form stays open for another try.
         */
        private fun onEntryUpdated(updateTask: UpdateEntryDetailsResult) {
            dismissDialog()
            if (updateTask.isSuccess) {
                val response = updateTask.updateDetails
                if (submission != null) {
                    submission!!.measured_value = response.measured_value
                }
                if (submission != null) {
                    submission!!.verified = response.verified
                }
                if (submission != null) {
                    submission!!.public_comment = response.public_comment
                }
                if (submission != null && submission!!.species != null) {
                    submission!!.species!!.id = response.species
                }
                TournamentNavigator.finishActivity(controller)
            } else {
                controller?.showInfoOnce(updateTask.errorMessage)
            }
        }

        /**
         * Warning shown before a deny. It cannot be closed by touching outside, so the user picks
         * either go back, which only dismisses it, or continue, which denies.
         */
        private fun showDenyDialog() {
            val dialog = Dialog(requireActivity())
            val binding: DialogPhotosWarningBinding =
                DialogPhotosWarningBinding.inflate(LayoutInflater.from(activity))
            dialog.setContentView(binding.root)
            dialog.setCanceledOnTouchOutside(false)

            //transparent background
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent)
                //full width, wrapped height
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            // Reuses the photos warning layout with deny-specific texts.
            binding.warningText.setText(R.string.label_denying_entry)
            binding.photoText.setText(R.string.label_denying_entry_change)
            binding.goBackToAdjustText.setOnClickListener(OnClickListener { v -> dialog.dismiss() })
            // The stored deny-dialog flag is what onClick reads. Once it is set, later deny clicks
            // skip this dialog and deny directly.
            binding.ignoreContinueText.setOnClickListener(OnClickListener { v ->
                dialog.dismiss()

                //remember the choice for later deny clicks
                if (!binding.warningCheckBox.isChecked) {
                    loadingState.setDenyEntryDialog(true)
                }
                //submit to server
                denySubmission()
            })
            dialog.show()
        }

        /**
         * Fills the form from submission. Spinner selection, date, participant info and the media
         * list are set only when the photos list exists, while length, comment and the weight or
         * points field are set in every case. Called after a preload in initFromState or after a
         * successful load.
         */
        private fun populateFields() {
            if (submission != null && submission!!.photos != null) {
                if (submission!!.species != null && speciesSpinner != null) {
                    speciesSpinner!!.setSelection(
                        AppUtils.findSpeciesIndex(
                            loadTournament(),
                            submission!!.species!!.name,
                            false
                        )
                    )
                }

                if (dateView != null) {
                    dateView!!.text =
                        DateUtils2.formatDisplayDateTime(submission?.mobile_create_date, dateFormatter)
                }

                val isHost = UserManager.isUserHost(loadTournament())
                if (nameView != null) {
                    nameView!!.text = AppUtils.formatParticipantInfo(submission, isHost)
                }

                // The list holds all photos first, then all videos, as untyped items for the
                // adapter.
                val mediaArrayList: ArrayList<Any> =
                    ArrayList(submission!!.photos.size)
                for (mediaFile: EntryDetailsJSONResponse.Photo? in submission!!.photos) {
                    mediaArrayList.add(mediaFile!!)
                }

                for (mediaFile: EntryDetailsJSONResponse.Video? in submission!!.videos) {
                    mediaArrayList.add(mediaFile!!)
                }

                setPhotos(mediaArrayList)
            }
            if (lengthInput != null) {
                // The stored value is shown as a plain number without a unit. A missing value sets
                // null text.
                lengthInput!!.setText(submission?.measured_value?.toString())
            }

            //we might not have a comment from the client
            if (submission?.public_comment != null && publicCommentInput != null) {
                publicCommentInput!!.setText(submission?.public_comment)
            }

            //if the tournament uses a weight / points field
            if (useWeightField) {
                // Points categories show calculated_score and other weight categories show weight.
                // Both use two decimals with an English locale, so the separator is a dot; for
                // example, 3.456 becomes "3.46".
                if (category != null && category!!.type == "Points") {
                    if (submission?.calculated_score != null && weightInput != null) {
                        weightInput!!.setText(
                            String.format(
                                Locale.ENGLISH, "%.2f",
                                submission?.calculated_score
                            )
                        )
                    }
                } else if (submission?.weight != null && weightInput != null) {
                    weightInput!!.setText(
                        String.format(
                            Locale.ENGLISH, "%.2f",
                            submission?.weight
                        )
                    )
                }
            } else {
                //otherwise, hide the field
                if (weightLayout != null) {
                    weightLayout!!.visibility = View.GONE
                }
            }
        }

        /**
         * Sizes media to 85% of the screen width, so 1080 pixels gives 918. It then sets a new
         * recycler adapter, hides the progress bar, and shows either the recycler or the empty
         * view depending on whether any media exists.
         */
        private fun setPhotos(mediaFiles: MutableList<Any>?) {
            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
            //take 85% of the screen
            val width = (metrics.widthPixels * 0.85).toInt()
            //update the recycler with the photos
            photosAdapter = TournamentMediaAdapter(activity, width, mediaFiles, true)
            if (photosRecycler != null) {
                photosRecycler!!.setAdapter(photosAdapter)
            }
            if (progressBar != null) {
                progressBar!!.visibility = View.GONE
            }
            //if the photos are empty
            if (mediaFiles == null || mediaFiles.isEmpty()) {
                if (photosRecycler != null) {
                    photosRecycler!!.visibility = View.GONE
                }
                if (emptyView != null) {
                    emptyView!!.visibility = View.VISIBLE
                }
            } else {
                //otherwise, show them
                if (emptyView != null) {
                    emptyView!!.visibility = View.GONE
                }
                if (photosRecycler != null) {
                    photosRecycler!!.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Check if the measured value should be updated
         *
         * @return the measuredValue, if it should be updated
         */
        private fun parseMeasuredValue(): Float? {
            //get the actual value of the field
            val lengthValue = lengthText
            // This null and the two below all mean no length change. submitPatch sends that as a
            // null length, and hasPendingChanges treats it as unchanged.
            if (lengthValue == null) {
                return null
            }

            var currentValue: Float?
            try {
                // Parsing fails for text such as "abc" or an empty field, and that is reported as
                // no change rather than as an error.
                currentValue = lengthValue.toFloat()
            } catch (e: NumberFormatException) {
                //no value to change to
                return null
            }

            // A value equal to the stored one, such as text "12.0" over a stored 12.0, also yields
            // null.
            if (submission != null && currentValue == submission!!.measured_value) {
                //do not change anything
                currentValue = null
            }

            return currentValue
        }

        /**
         * Get the number from the length input
         *
         * @return the number, stripped from the units
         */
        private val lengthText: String?
            get() {
                // Null only when the input view is missing or has no text.
                var lengthValue = if (lengthInput?.text != null) lengthInput?.text
                    .toString() else null

                //strip measure unit
                if (lengthValue != null && lengthValue.indexOf(' ') > 0) {
                    lengthValue = lengthValue.substring(0, lengthValue.lastIndexOf(' '))
                }

                return lengthValue
            }

        //back navigation: check for unsaved changes
        override fun onBackPressedHandled(): Boolean {
            // Records BACK, so a confirmed leave dialog finishes this screen. With no changes it
            // returns false.
            pendingAction = NavigationTarget.BACK
            return hasPendingChanges()
        }

        //home navigation: finish the flow without checking for changes
        override fun isOptionEnabled(): Boolean {
            // Home finishes the activity directly and always returns true. Edits are not checked
            // first.
            pendingAction = NavigationTarget.HOME
            TournamentNavigator.finishActivity(controller)
            return true
        }

        //settings navigation: check for unsaved changes
        override fun isRetained(): Boolean {
            // Records SETTINGS, so a confirmed leave dialog opens the settings screen.
            pendingAction = NavigationTarget.SETTINGS
            return hasPendingChanges()
        }

        /**
         * If the numeric picker was confirmed
         *
         * @param dialog
         * the picker dialog
         * @param result
         * the picked index
         */
        override fun onFragmentChanged(dialog: DialogFragment, result: Int) {
            // Maps the picked index to a length in quarter steps starting at 1: index 0 gives
            // "1.0" and index 3 gives "1.75".
            val lengthNumber = "" + (1 + result * 0.25f)

            var lengthUnit = ""
            if (lengthInput?.text != null) {
                lengthUnit = lengthInput?.text.toString()
            }
            //keep only the measure unit
            if (lengthUnit.indexOf(' ') > 0) {
                lengthUnit = lengthUnit.substring(lengthUnit.lastIndexOf(' '))
            }

            if (lengthInput != null) {
                lengthInput!!.setText("$lengthNumber $lengthUnit")
            }
        }

        /**
         * On dialog dismissal, perform the pending navigation
         *
         * @param result
         * A flag indicating if it needs to execute a navigation
         */
        override fun onFragmentToggled(dialog: DialogFragment, result: Boolean) {
            // Only a true result navigates, and false leaves the screen as it is.
            if (result) {
                //do the navigation
                performPendingNavigation(true)
            }
        }

        /**
         * Runs the target stored by the last navigation hook, and does nothing when doGoBack is
         * false or no target was recorded. Home, back and cancel finish this screen, while
         * my-submissions and settings open those screens through dialogController.
         */
        fun performPendingNavigation(doGoBack: Boolean) {
            if (doGoBack && pendingAction != null) {
                when (pendingAction) {
                    NavigationTarget.HOME, NavigationTarget.BACK, NavigationTarget.CANCEL // finish this screen
                    -> TournamentNavigator.finishScreenLeft(controller)

                NavigationTarget.MY_SUBMISSIONS // go to my entries screen
                -> dialogController.showMySubmissions(true)

                NavigationTarget.SETTINGS // go to settings screen
                -> dialogController.showSettings(true)

                else -> {}
                }
            }
        }

        /**
         * The arguments must hold "entry", "url" is used for fetching, and "submission" is
         * optional. The preloaded submission is parsed before super.initFromState. Views come from
         * requireView, which throws if the view does not exist yet.
         */
        override fun initFromState(state: BaseFlags?) {
            //parse url from arguments
            url = requireArguments().getString("url")
            entry = GsonFactory.parseJson(requireArguments().getString("entry"), Entry::class.java)

            //optional preloaded submission
            val dataString = requireArguments().getString("submission")
            if (dataString != null) {
                submission = GsonFactory.parseJson(dataString, EntryDetailsJSONResponse::class.java)
            }

            super.initFromState(state)

            // May be null when the tournament has no matching category, and then the weight field
            // is turned off.
            category = requireTournament2().getCategory(entry?.category)

            //if the tournament uses weight or points fields
            useWeightField = category != null && category!!
                .translate_to_weight || category != null && category!!.type == "Points"

            progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar)
            emptyView = requireView().findViewById<TextView>(android.R.id.empty)
            nameView = requireView().findViewById<TextView>(R.id.name)
            speciesSpinner = requireView().findViewById<Spinner>(R.id.species)
            lengthInput = requireView().findViewById<CustomErrorEditText>(R.id.length)
            weightInput = requireView().findViewById<CustomErrorEditText>(R.id.weight)
            publicCommentInput =
                requireView().findViewById<CustomErrorEditText>(R.id.public_comment)
            weightLayout = requireView().findViewById<CustomErrorEditLayout>(R.id.weight_frame)
            publicCommentFrame = requireView().findViewById<View>(R.id.public_comment_frame)
            dateView = requireView().findViewById<TextView>(R.id.date)

            // All three buttons use this fragment as their listener.
            confirmButton = requireView().findViewById<Button>(R.id.confirm)
            if (confirmButton != null) {
                confirmButton!!.setOnClickListener(this)
            }

            denyButton = requireView().findViewById<Button>(R.id.deny)
            if (denyButton != null) {
                denyButton!!.setOnClickListener(this)
            }

            saveButton = requireView().findViewById<Button>(R.id.save)
            if (saveButton != null) {
                saveButton!!.setOnClickListener(this)
            }

            // The hint matches what populateFields writes: points for Points categories and weight
            // otherwise.
            if (useWeightField) {
                if (category != null && category!!.type == "Points") {
                    if (weightLayout != null) {
                        weightLayout!!.setHint(getString(R.string.points))
                    }
                } else {
                    if (weightLayout != null) {
                        weightLayout!!.setHint(getString(R.string.weight))
                    }
                }
            }

            //set fisher info
            val isHost = UserManager.isUserHost(loadTournament())
            // Shows entry-based info first. populateFields replaces it with submission-based info
            // when photos are present.
            if (nameView != null) {
                nameView!!.setText(AppUtils.formatEntryInfo(entry, isHost))
            }
            if (speciesSpinner != null) {
                speciesSpinner!!.setAdapter(
                    SpecieSpinnerAdapter(
                        requireActivity(),
                        requireTournament2().species,
                        false
                    )
                )
            }

            //set fish info
            var specieName: String? = null
            // The first spinner choice prefers the entry's species name and falls back to the
            // submission's. populateFields sets it again from the submission when photos are
            // present.
            if (entry?.species != null) {
                specieName = entry?.speciesName
            } else if (submission != null && submission!!.species != null) {
                specieName = submission!!.species!!.name
            }
            if (speciesSpinner != null) {
                speciesSpinner!!.setSelection(
                    AppUtils.findSpeciesIndex(
                        loadTournament(),
                        specieName,
                        false
                    )
                )
            }

            //set recycler properties
            photosRecycler = requireView().findViewById<View>(R.id.photos_container) as RecyclerView
            val galleryLayoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Photos scroll horizontally in a single row.
            if (photosRecycler != null) {
                photosRecycler!!.setLayoutManager(galleryLayoutManager)
            }

            // load the submission if it was not passed in the arguments
            if (submission == null) {
                // The fetched result arrives through onEvent and fills the form in
                // onEntryDetailsLoaded.
                controller?.submitTask(GetEntryDetailsTask(name, url))
            } else {
                //set entry details
                populateFields()
            }
        }

        /**
         * Confirm and save submit at once without any dialog.
         */
        override fun onClick(v: View) {
            when (v.id) {
                R.id.confirm -> confirmSubmission()
                // A set flag means the warning was already accepted without ticking the box.
                R.id.deny -> if (!loadingState.isDenyEntryDialog) {
                    showDenyDialog()
                } else {
                    //deny without showing the warning
                    denySubmission()
                }

                R.id.save -> saveSubmission()
            }
        }

        override fun setHomeIcon(toolbar: Toolbar) {
            ToolbarHelper.setHomeIcon(activity, toolbar)
        }

        override fun getDialogTitle(): String {
            return this.getString(R.string.label_leaderboard)
        }

        override fun usesDialogController(): Boolean {
            return true
        }
    }
