/*
 * Routes the app's tournament screens. Each @JvmStatic entry point can be called from Java as a
 * static method, and each turns a click into either an Intent for a target activity or a fragment
 * push or replace on a ListScreen. Every public method except openContent first needs a non-null
 * holder whose isActive is true, and otherwise does nothing. The intents share a small set of
 * keys: tournament_id, fragment_type naming a ScreenType, fragment_args holding a Bundle for the
 * hosted fragment, and back_fragment_type recording where back should lead. Model objects travel
 * as JSON strings made by GsonFactory. The object keeps no state of its own; the only shared state
 * it touches is UserPreferences, which hands a tournament to the setup screen and holds the flags
 * that choose between alternative screens.
 */
package app.navigation

import actions.ActionTaker
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import api.client.ApiUrls
import app.leaderboard.EntrySubmissions
import app.base.ForgotPasswordFragment
import app.base.RegisterFragment
import app.base.SignInFragment
import com.lorvebex.android.R
import com.lorvebex.android.activity.ContentActivity
import com.lorvebex.android.activity.EmailActivity
import com.lorvebex.android.activity.HelperContentActivity
import com.lorvebex.android.activity.HelperContentNoMenuActivity
import com.lorvebex.android.activity.HelperFIATContentActivity
import com.lorvebex.android.activity.JoinTournamentActivity
import com.lorvebex.android.activity.SetUpTournamentActivity
import com.lorvebex.android.activity.TournamentDetailsActivity
import com.lorvebex.android.activity.TournamentLeaderboardActivity
import com.lorvebex.android.activity.TutorialVideoActivity
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.model.TournamentHeader
import com.lorvebex.android.model.leaderboard.Entry
import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse
import com.lorvebex.android.user.UserManager
import com.lorvebex.android.utils.CrashReporter
import com.lorvebex.android.utils.GsonFactory
import w7.UserPreferences
import app.host.ActivityCallbacks
import app.host.ListScreen
import app.session.SessionScreen
import app.screens.ScreenType
import java.util.Date

object TournamentNavigator {
    
    /**
     * Starts the tournament setup activity with no extras and no transition, unlike
     * openSetUpTournamentFirstStep, which passes step_number 0 and finishes the caller.
     */
    @JvmStatic
    fun openSetUpTournament(listScreen: ListScreen?) {
        if (listScreen != null && listScreen.isActive) {
            val activity = listScreen.activity()
            activity.startActivity(Intent(activity, SetUpTournamentActivity::class.java))
        }
    }
    
    /**
     * Opens the email composer aimed at every user in users: the list goes into fragment_args
     * under users_list with to_all set, and the current activity is not finished, so it stays
     * beneath the composer. A null users list is stored as given.
     */
    @JvmStatic
    fun openEmailAll(callbacks: ActivityCallbacks?, users: ArrayList<Parcelable?>?, tournament: Tournament) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val intent = Intent(callbacks.activity(), EmailActivity::class.java)
            val args = Bundle()
            args.putParcelableArrayList("users_list", users)
            args.putLong("tournament_id", tournament.id)
            // The tournament id goes only into fragment_args here; the intent itself gets no
            // tournament_id extra.
            CrashReporter.log2("onEmailAllClick: " + tournament.id)
            args.putBoolean("to_all", true)
            intent.putExtra("fragment_args", args)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Builds the same bundle as openEmailAll plus is_sms = true, so the same EmailActivity serves
     * text messages, and between these two methods only that flag tells the modes apart.
     */
    @JvmStatic
    fun openTextAllEmail(callbacks: ActivityCallbacks?, users: ArrayList<Parcelable?>?, tournament: Tournament) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val intent = Intent(callbacks.activity(), EmailActivity::class.java)
            val args = Bundle()
            args.putParcelableArrayList("users_list", users)
            args.putLong("tournament_id", tournament.id)
            CrashReporter.log2("onTextAllClick: " + tournament.id)
            args.putBoolean("to_all", true)
            args.putBoolean("is_sms", true)
            intent.putExtra("fragment_args", args)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Opens tournament details with back_fragment_type taken from the ActionTaker's fragmentType
     * instead of a fixed screen, so the details screen receives the calling screen's own type as
     * its back target.
     */
    @JvmStatic
    fun openTournamentItemFromFish(callbacks: ActivityCallbacks?, actionTaker: ActionTaker, tournament: Tournament) {
        if (callbacks != null && callbacks.isActive) {
            val intent = Intent(callbacks.activity(), TournamentDetailsActivity::class.java)
            intent.putExtra("back_fragment_type", actionTaker.fragmentType)
            intent.putExtra("tournament_id", tournament.id)
            CrashReporter.log2("onTournamentItemClickOnFishInATournament with ID: " + tournament.id)
            callbacks.activity().startActivity(intent)
            callbacks.activity().overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Opens the FishInATournament screen inside HelperFIATContentActivity on top of the current
     * activity. returnToFishInATournament reaches the same screen but also finishes the current
     * activity and sets a result.
     */
    @JvmStatic
    fun openFishInATournament(listScreen: ListScreen?) {
        if (listScreen != null && listScreen.isActive) {
            val activity = listScreen.activity()
            val intent = Intent(activity, HelperFIATContentActivity::class.java)
            intent.putExtra("fragment_type", ScreenType.FishInATournament)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Finishes the current activity with the left_in/right_out pair, the reverse of the
     * right_in/left_out pair most openers here use. finishScreenLeft does exactly the same.
     */
    @JvmStatic
    fun closeScreenLeft(callbacks: ActivityCallbacks?) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            activity.finish()
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }
    }
    
    /**
     * Starts ContentActivity on the Home screen and then finishes the current activity, so going
     * back from Home does not return to it. overridePendingTransition comes right after
     * startActivity and finish, which is when Android applies it.
     */
    @JvmStatic
    fun openHomeContent(callbacks: ActivityCallbacks?) {
        if (callbacks != null && callbacks.isActive) {
            val intent = Intent(callbacks.activity(), ContentActivity::class.java)
            intent.putExtra("fragment_type", ScreenType.Home)
            callbacks.activity().startActivity(intent)
            callbacks.activity().finish()
            callbacks.activity().overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }
    }
    
    /**
     * Pushes the taker's fragment under the taker's name. This does the same as startTakerFlow but
     * adds the null and isActive guard.
     */
    @JvmStatic
    fun applyActionTaker(listScreen: ListScreen?, actionTaker: ActionTaker) {
        if (listScreen != null && listScreen.isActive) {
            listScreen.pushFragment(actionTaker.asFragment(), actionTaker.name)
        }
    }
    
    /**
     * The five numbered openers each create a new fragment instance and either push it
     * (startTakerFlow) or replace with it (startTakerFlowAlt). ForgotPasswordFragment is pushed.
     * RegisterFragment is replaced in openSecondActionTaker and pushed in openThirdActionTaker.
     * SignInFragment is replaced in openFourthActionTaker and pushed in openFifthActionTaker.
     */
    @JvmStatic
    fun openFirstActionTaker(listScreen: ListScreen?) {
        if (listScreen != null && listScreen.isActive) {
            startTakerFlow(listScreen, ForgotPasswordFragment())
        }
    }
    
    @JvmStatic
    fun openSecondActionTaker(listScreen: ListScreen?) {
        if (listScreen != null && listScreen.isActive) {
            startTakerFlowAlt(listScreen, RegisterFragment())
        }
    }
    
    @JvmStatic
    fun openThirdActionTaker(listScreen: ListScreen?) {
        if (listScreen != null && listScreen.isActive) {
            startTakerFlow(listScreen, RegisterFragment())
        }
    }
    
    @JvmStatic
    fun openFourthActionTaker(listScreen: ListScreen?) {
        if (listScreen != null && listScreen.isActive) {
            startTakerFlowAlt(listScreen, SignInFragment())
        }
    }
    
    @JvmStatic
    fun openFifthActionTaker(listScreen: ListScreen?) {
        if (listScreen != null && listScreen.isActive) {
            startTakerFlow(listScreen, SignInFragment())
        }
    }
    
    /**
     * Private helper with no guard of its own; every caller checks null and isActive before
     * calling it. The fragment is handed to pushFragment under actionTaker.name.
     */
    private fun startTakerFlow(listScreen: ListScreen, actionTaker: ActionTaker) {
        listScreen.pushFragment(actionTaker.asFragment(), actionTaker.name)
    }
    
    /**
     * Same as startTakerFlow but calls replaceFragment instead of pushFragment, and it relies on
     * the caller's guard in the same way.
     */
    private fun startTakerFlowAlt(listScreen: ListScreen, actionTaker: ActionTaker) {
        listScreen.replaceFragment(actionTaker.asFragment(), actionTaker.name)
    }
    
    /**
     * Delegates to the holder's goBack. dismissDialogSafely performs the same checks written as
     * early returns.
     */
    @JvmStatic
    fun dismissDialog(callbacks: ActivityCallbacks?) {
        if (callbacks != null && callbacks.isActive) {
            callbacks.goBack()
        }
    }
    
    /**
     * Starts the photo selection flow with take_a_photo set and then finishes the current
     * activity. A null tournament makes the call a no-op. participation_id is available both as an
     * intent extra and inside fragment_args.
     */
    @JvmStatic
    fun openInstructionsGo(callbacks: ActivityCallbacks?, tournament: Tournament?, participationId: Long) {
        if (callbacks != null && callbacks.isActive) {
            if (tournament != null) {
                val activity = callbacks.activity()
                val args = Bundle()
                args.putLong("participation_id", participationId)
                val intent = Intent(callbacks.activity(), HelperContentActivity::class.java)
                intent.putExtra("tournament_id", tournament.id)
                CrashReporter.log2("onInstructionsGoClick: " + tournament.id)
                intent.putExtra("participation_id", participationId)
                intent.putExtra("fragment_args", args)
                // Hosts, as decided by UserManager.isUserHost for this tournament, get
                // HostPhotosChoose; everyone else gets PhotosChoose.
                if (!UserManager.isUserHost(tournament)) {
                    intent.putExtra("fragment_type", ScreenType.PhotosChoose)
                } else {
                    intent.putExtra("fragment_type", ScreenType.HostPhotosChoose)
                }
                intent.putExtra("take_a_photo", true)
                activity.startActivity(intent)
                activity.finish()
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }
        }
    }
    
    /**
     * Chooses the entry flow from isFeatureDisabled, read from a fresh UserPreferences. When it is
     * true, the Instructions screen opens in HelperContentNoMenuActivity without take_a_photo.
     * When it is false, PhotosChoose opens in HelperContentActivity with take_a_photo = true. In
     * both branches the current activity stays open and participation_id goes into both the extras
     * and fragment_args.
     */
    @JvmStatic
    fun openEnterFish(callbacks: ActivityCallbacks?, tournament: Tournament?, participationId: Long) {
        if (callbacks != null && callbacks.isActive) {
            if (tournament != null) {
                val prefs = UserPreferences()
                val isFeatureDisabled = prefs.isFeatureDisabled
                val args = Bundle()
                args.putLong("participation_id", participationId)
                if (isFeatureDisabled) {
                    val activity = callbacks.activity()
                    val intent = Intent(callbacks.activity(), HelperContentNoMenuActivity::class.java)
                    intent.putExtra("tournament_id", tournament.id)
                    CrashReporter.log2("onEnterFishClick: " + tournament.id)
                    intent.putExtra("fragment_type", ScreenType.Instructions)
                    intent.putExtra("participation_id", participationId)
                    intent.putExtra("fragment_args", args)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                } else {
                    val activity = callbacks.activity()
                    val intent = Intent(callbacks.activity(), HelperContentActivity::class.java)
                    intent.putExtra("tournament_id", tournament.id)
                    CrashReporter.log2("onEnterFishClick (2): " + tournament.id)
                    intent.putExtra("fragment_type", ScreenType.PhotosChoose)
                    intent.putExtra("participation_id", participationId)
                    intent.putExtra("take_a_photo", true)
                    intent.putExtra("fragment_args", args)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                }
            }
        }
    }
    
    /**
     * Host counterpart of openEnterFish with the same feature branch and the same disabled path.
     * When the feature is enabled, this version opens HostPhotosChoose instead of PhotosChoose,
     * and its log tags differ.
     */
    @JvmStatic
    fun openHostEnterFish(callbacks: ActivityCallbacks?, tournament: Tournament?, participationId: Long) {
        if (callbacks != null && callbacks.isActive) {
            if (tournament != null) {
                val prefs = UserPreferences()
                val args = Bundle()
                args.putLong("participation_id", participationId)
                if (prefs.isFeatureDisabled) {
                    val activity = callbacks.activity()
                    val intent = Intent(callbacks.activity(), HelperContentNoMenuActivity::class.java)
                    intent.putExtra("tournament_id", tournament.id)
                    CrashReporter.log2("onHostEnterFishClick: " + tournament.id)
                    intent.putExtra("fragment_type", ScreenType.Instructions)
                    intent.putExtra("participation_id", participationId)
                    intent.putExtra("fragment_args", args)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                } else {
                    val activity = callbacks.activity()
                    val intent = Intent(callbacks.activity(), HelperContentActivity::class.java)
                    intent.putExtra("tournament_id", tournament.id)
                    CrashReporter.log2("onHostEnterFishClick (2): " + tournament.id)
                    intent.putExtra("take_a_photo", true)
                    intent.putExtra("fragment_type", ScreenType.HostPhotosChoose)
                    intent.putExtra("participation_id", participationId)
                    intent.putExtra("fragment_args", args)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                }
            }
        }
    }
    
    /**
     * Opens LeaderboardDetails for one submission. When entryDetails is empty, the fragment gets a
     * url built by ApiUrls.getFishSubmissionUrl from the tournament id and submissionId; otherwise
     * it gets the details already loaded, as JSON under submission. Exactly one of url and
     * submission is set, and entry is added as JSON in both cases.
     */
    @JvmStatic
    fun openSubmissionDetails(callbacks: ActivityCallbacks?, tournament: Tournament, entry: Entry, submissionId: Long, entryDetails: EntryDetailsJSONResponse) {
        if (callbacks != null && callbacks.isActive) {
            val args = Bundle()
            if (entryDetails.isEmpty()) {
                val url = ApiUrls.getFishSubmissionUrl(tournament.id, submissionId)
                args.putString("url", url)
            } else {
                args.putString("submission", GsonFactory.createGson().toJson(entryDetails))
            }
            args.putString("entry", GsonFactory.createGson().toJson(entry))
            val intent = Intent(callbacks.activity(), HelperContentActivity::class.java)
            intent.putExtra("tournament_id", tournament.id)
            CrashReporter.log2("onSubmissionClick: " + tournament.id)
            intent.putExtra("fragment_type", ScreenType.LeaderboardDetails)
            intent.putExtra("fragment_args", args)
            callbacks.activity().startActivity(intent)
            callbacks.activity().overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Overload for a ListScreen. It passes the submission string through unchanged under
     * submission_wrapper to MySingleSubmission, sets use_own_backstack_only to false explicitly,
     * and sends no tournament id.
     */
    @JvmStatic
    fun openSubmissionDetails(listScreen: ListScreen?, submission: String?) {
        if (listScreen != null && listScreen.isActive) {
            val args = Bundle()
            args.putString("submission_wrapper", submission)
            val activity = listScreen.activity()
            val intent = Intent(activity, HelperContentActivity::class.java)
            intent.putExtra("fragment_type", ScreenType.MySingleSubmission)
            intent.putExtra("fragment_args", args)
            intent.putExtra("use_own_backstack_only", false)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Finishes the current activity without setting a transition or a result.
     */
    @JvmStatic
    fun finishActivity(callbacks: ActivityCallbacks?) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            activity.finish()
        }
    }
    
    /**
     * Host variant of openSubmissionDetails: the serialized details are added only when
     * entryDetails is not empty, and no url is built in their place. An empty response therefore
     * leaves only entry in the arguments. entry may be null and is serialized as passed.
     */
    @JvmStatic
    fun openVerifiedSubmissionForHost(callbacks: ActivityCallbacks?, tournament: Tournament, entryDetails: EntryDetailsJSONResponse, entry: Entry?) {
        if (callbacks != null && callbacks.isActive) {
            val args = Bundle()
            if (!entryDetails.isEmpty) {
                args.putString("submission", GsonFactory.createGson().toJson(entryDetails))
            }
            args.putString("entry", GsonFactory.createGson().toJson(entry))
            val intent = Intent(callbacks.activity(), HelperContentActivity::class.java)
            intent.putExtra("tournament_id", tournament.id)
            CrashReporter.log2("onSubmissionVerifiedBtnClick: " + tournament.id)
            intent.putExtra("fragment_type", ScreenType.LeaderboardDetailsForHost)
            intent.putExtra("fragment_args", args)
            callbacks.activity().startActivity(intent)
            callbacks.activity().overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Opens setup at step_number 0 and finishes the current activity, using the left_in/right_out
     * pair.
     */
    @JvmStatic
    fun openSetUpTournamentFirstStep(callbacks: ActivityCallbacks?) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val intent = Intent(activity, SetUpTournamentActivity::class.java)
            intent.putExtra("step_number", 0)
            activity.startActivity(intent)
            activity.finish()
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }
    }
    
    /**
     * Behaves exactly like closeScreenLeft.
     */
    @JvmStatic
    fun finishScreenLeft(callbacks: ActivityCallbacks?) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            activity.finish()
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }
    }
    
    /**
     * Opens details for a just-created tournament with FLAG_ACTIVITY_CLEAR_TOP: if a
     * TournamentDetailsActivity is already in the task, the activities above it are closed before
     * this intent reaches it. back_fragment_type is Home, and the current activity is finished.
     */
    @JvmStatic
    fun openCreatedTournamentDetails(callbacks: ActivityCallbacks?, createdTournament: Tournament) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val intent = Intent(callbacks.activity(), TournamentDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("back_fragment_type", ScreenType.Home)
            intent.putExtra("tournament_id", createdTournament.id)
            CrashReporter.log2("onNewTournamentCongratsDialogClose: " + createdTournament.id)
            activity.startActivity(intent)
            activity.finish()
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Opens the email screen for the new tournament with back_fragment_type set to
     * TournamentDetails, the value openEmailBack checks before reopening the details screen.
     * Unlike the other email openers here, it sets no fragment_args.
     */
    @JvmStatic
    fun openCreatedTournamentInviteEmail(callbacks: ActivityCallbacks?, createdTournament: Tournament) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val intent = Intent(callbacks.activity(), EmailActivity::class.java)
            intent.putExtra("back_fragment_type", ScreenType.TournamentDetails)
            intent.putExtra("tournament_id", createdTournament.id)
            CrashReporter.log2("onNewTournamentInviteParticipantsDialogClose: " + createdTournament.id)
            activity.startActivity(intent)
            activity.finish()
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Like openCreatedTournamentInviteEmail, but it sets past_participants both on the intent and
     * in fragment_args, and adds to_all in fragment_args. The tournament id goes only on the
     * intent.
     */
    @JvmStatic
    fun openPastParticipantsEmail(callbacks: ActivityCallbacks?, createdTournament: Tournament) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val args = Bundle()
            args.putBoolean("past_participants", true)
            args.putBoolean("to_all", true)
            val intent = Intent(callbacks.activity(), EmailActivity::class.java)
            intent.putExtra("back_fragment_type", ScreenType.TournamentDetails)
            intent.putExtra("tournament_id", createdTournament.id)
            CrashReporter.log2("onNewTournamentInvitePastParticipantsDialogClose: " + createdTournament.id)
            intent.putExtra("past_participants", true)
            intent.putExtra("fragment_args", args)
            activity.startActivity(intent)
            activity.finish()
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Stores the tournament in UserPreferences before starting setup. The intent carries no
     * tournament id, so that stored value is the only handoff of the tournament shown here, and a
     * null tournament is stored as given. dialog_text is resolved from resources now and passed as
     * plain text.
     */
    @JvmStatic
    fun openEditTournament(callbacks: ActivityCallbacks?, tournament: Tournament?) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            UserPreferences().setNewTournament(tournament)
            val intent = Intent(activity, SetUpTournamentActivity::class.java)
            intent.putExtra("dialog_text", activity.getString(R.string.cancel_edit_tournament_are_you_sure))
            activity.startActivity(intent)
        }
    }
    
    /**
     * Back handler that checks back_fragment_type on the intent that started the current activity,
     * not on fragment_args. A null tournament is part of the guard, so nothing happens, not even
     * finish.
     */
    @JvmStatic
    fun openEmailBack(callbacks: ActivityCallbacks?, tournament: Tournament?) {
        if (callbacks != null && tournament != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val extras = activity.intent.extras
            // Coming from the tournament details, the details screen is opened again
            if (extras != null && extras.getSerializable("back_fragment_type") as ScreenType? == ScreenType.TournamentDetails) {
                val intent = Intent(callbacks.activity(), TournamentDetailsActivity::class.java)
                intent.putExtra("tournament_id", tournament.id)
                CrashReporter.log2("onEmailBackClick: " + tournament.id)
                intent.putExtra("back_fragment_type", ScreenType.Home)
                activity.startActivity(intent)
            }
            // finish runs in both cases. When back_fragment_type is missing, getSerializable
            // yields null, the comparison fails, and the current screen simply closes without
            // reopening details.
            activity.finish()
            activity.overridePendingTransition(R.anim.left_in, R.anim.right_out)
        }
    }
    
    /**
     * Opens the new-tournament summary in the menu-less host activity and finishes the current
     * one.
     */
    @JvmStatic
    fun openNewTournamentSummary(callbacks: ActivityCallbacks?) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val intent = Intent(activity, HelperContentNoMenuActivity::class.java)
            intent.putExtra("fragment_type", ScreenType.NewTournamentSummary)
            activity.startActivity(intent)
            activity.finish()
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * tournament_id is placed both on the intent and inside fragment_args; the current activity
     * stays open.
     */
    @JvmStatic
    fun openHomeEmailFriends(listScreen: ListScreen?, tournamentId: Long) {
        if (listScreen != null && listScreen.isActive) {
            val activity = listScreen.activity()
            val intent = Intent(listScreen.activity(), EmailActivity::class.java)
            val args = Bundle()
            args.putLong("tournament_id", tournamentId)
            intent.putExtra("tournament_id", tournamentId)
            CrashReporter.log2("onHomeEmailYourFriendsClick: $tournamentId")
            intent.putExtra("fragment_args", args)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Prepares setup for hosting a past tournament again. The object passed to setNewTournament
     * comes from Tournament(tournament); both dates are then cleared in all three forms (raw, Date
     * object and formatted day), and isToRehost is set. back_fragment_type is Home, and the
     * current screen stays open.
     */
    @JvmStatic
    fun openRehostTournament(listScreen: ListScreen?, tournament: Tournament) {
        if (listScreen != null && listScreen.isActive) {
            val activity = listScreen.activity()
            val intent = Intent(listScreen.activity(), SetUpTournamentActivity::class.java)
            val prefs = UserPreferences()
            // A copy without dates, marked to be hosted again
            val rehostTournament = Tournament(tournament)
            rehostTournament.start_date = null
            rehostTournament.startDateObj = null
            rehostTournament.startDayFormatted = null
            rehostTournament.end_date = null
            rehostTournament.endDateObj = null
            rehostTournament.endDayFormatted = null
            rehostTournament.isToRehost = true
            prefs.setNewTournament(rehostTournament)
            intent.putExtra("back_fragment_type", ScreenType.Home)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Opens the leaderboard for a TournamentHeader from the Home list with back_fragment_type
     * Home, without finishing the current activity.
     */
    @JvmStatic
    fun openHomeResults(listScreen: ListScreen?, tournament: TournamentHeader) {
        if (listScreen != null && listScreen.isActive) {
            val activity = listScreen.activity()
            val intent = Intent(listScreen.activity(), TournamentLeaderboardActivity::class.java)
            intent.putExtra("tournament_id", tournament.id)
            CrashReporter.log2("onHomeResultsClick: " + tournament.id)
            intent.putExtra("back_fragment_type", ScreenType.Home)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Chooses between leaderboard and details by the current time. If either startDateObj or
     * endDateObj is null, nothing opens at all.
     */
    @JvmStatic
    fun openHomeTournament(callbacks: ActivityCallbacks?, tournament: TournamentHeader) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val now = Date()
            val startDateObj = tournament.startDateObj
            if (startDateObj != null) {
                val startTime = startDateObj.time
                val endDateObj = tournament.endDateObj
                if (endDateObj != null) {
                    val endTime = endDateObj.time
                    val nowTime = now.time
                    // A running tournament opens its leaderboard, any other its details
                    val intent = if (startTime + 1L <= nowTime && nowTime < endTime) {
                        Intent(callbacks.activity(), TournamentLeaderboardActivity::class.java)
                    } else {
                        Intent(callbacks.activity(), TournamentDetailsActivity::class.java)
                    }
                    intent.putExtra("back_fragment_type", ScreenType.Home)
                    // An empty fragment_args bundle is sent whichever activity is chosen.
                    intent.putExtra("fragment_args", Bundle())
                    intent.putExtra("tournament_id", tournament.id)
                    CrashReporter.log2("onHomeTournamentClick: " + tournament.id)
                    activity.startActivity(intent)
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
                }
            }
        }
    }
    
    /**
     * Navigation runs inside the callback handed to showAdOverlay, so when it happens is up to
     * that method. If callbacks is not a SessionScreen, the safe cast yields null and nothing
     * happens.
     */
    @JvmStatic
    fun returnToFishInATournament(callbacks: ActivityCallbacks?) {
        if (callbacks != null && callbacks.isActive) {
            (callbacks as? SessionScreen)?.showAdOverlay {
                val activity = callbacks.activity()
                val intent = Intent(activity, HelperFIATContentActivity::class.java)
                intent.putExtra("fragment_type", ScreenType.FishInATournament)
                activity.startActivity(intent)
                // setResult must come before finish, because finish delivers whatever result is
                // set at that moment to a caller that used startActivityForResult.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out)
            }
        }
    }
    
    /**
     * Gives the same outcome as dismissDialog: goBack runs only for a non-null, active holder.
     */
    @JvmStatic
    fun dismissDialogSafely(callbacks: ActivityCallbacks?) {
        if (callbacks == null) {
            return
        }

        if (!callbacks.isActive) {
            return
        }
        callbacks.goBack()
    }
    
    /**
     * Starts joining with startActivityForResult and request code 99, so the outcome comes back to
     * the current activity's onActivityResult under that code. The current activity stays open,
     * and no transition is set.
     */
    @JvmStatic
    fun openJoinNow(callbacks: ActivityCallbacks?, tournament: Tournament?) {
        if (callbacks != null && callbacks.isActive) {
            if (tournament != null) {
                val activity = callbacks.activity()
                val intent = Intent(activity, JoinTournamentActivity::class.java)
                intent.putExtra("tournament_id", tournament.id)
                CrashReporter.log2("onJoinNowClick: " + tournament.id)
                activity.startActivityForResult(intent, 99)
            }
        }
    }
    
    /**
     * Opens email-your-friends for the tournament, returns RESULT_OK to whoever started the
     * current activity for a result, and then finishes it. The tournament id is only in
     * fragment_args.
     */
    @JvmStatic
    fun openJoinEmailFriends(callbacks: ActivityCallbacks?, tournament: Tournament?) {
        if (callbacks != null && callbacks.isActive) {
            if (tournament != null) {
                val activity = callbacks.activity()
                val intent = Intent(callbacks.activity(), EmailActivity::class.java)
                val args = Bundle()
                args.putLong("tournament_id", tournament.id)
                CrashReporter.log2("onJoinEmailFriendsClick: " + tournament.id)
                intent.putExtra("fragment_args", args)
                activity.startActivity(intent)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }
        }
    }
    
    /**
     * Returns true only when a screen was opened. It returns false for an inactive or null holder,
     * a null entry, or a null or empty list from EntrySubmissions.validSubmissionIds. With several
     * valid ids, openEntry does the work with translateToWeight false and its result is returned.
     * With one id, LeaderboardDetailsForHost opens with that submission's url.
     */
    @JvmStatic
    fun openVerifiedEntry(callbacks: ActivityCallbacks?, tournament: Tournament, entry: Entry?): Boolean {
        if (callbacks != null && callbacks.isActive) {
            if (entry != null) {
                val submissionIdList = EntrySubmissions.validSubmissionIds(entry)
                if (!submissionIdList.isNullOrEmpty()) {
                    if (submissionIdList.size > 1) {
                        // More than one submission goes to the proxy screen.
                        return openEntry(callbacks, tournament, entry, false)
                    } else {
                        val args = Bundle()
                        // The list has exactly one element here, so index 0 is its only id.
                        val submissionId = submissionIdList[0]
                        val url = ApiUrls.getFishSubmissionUrl(tournament.id, submissionId)
                        args.putString("url", url)
                        args.putString("entry", GsonFactory.createGson().toJson(entry))
                        val intent = Intent(callbacks.activity(), HelperContentActivity::class.java)
                        intent.putExtra("tournament_id", tournament.id)
                        CrashReporter.log2("onEntryVerifiedBtnClick: " + tournament.id)
                        intent.putExtra(
                            "fragment_type",
                            ScreenType.LeaderboardDetailsForHost
                        )
                        intent.putExtra("fragment_args", args)
                        callbacks.activity().startActivity(intent)
                        callbacks.activity()
                            .overridePendingTransition(R.anim.right_in, R.anim.left_out)
                    }
                    return true
                }
            }
        }
        return false
    }
    
    /**
     * Passes the raw API submission string under api_submission to MySingleSubmissionFromApi, in
     * the same way the ListScreen overload of openSubmissionDetails does for MySingleSubmission.
     */
    @JvmStatic
    fun openApiSubmission(listScreen: ListScreen?, submission: String?) {
        if (listScreen != null && listScreen.isActive) {
            val args = Bundle()
            args.putString("api_submission", submission)
            val activity = listScreen.activity()
            val intent = Intent(activity, HelperContentActivity::class.java)
            intent.putExtra("fragment_type", ScreenType.MySingleSubmissionFromApi)
            intent.putExtra("fragment_args", args)
            intent.putExtra("use_own_backstack_only", false)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }
    }
    
    /**
     * Returns false without navigating when the holder is null or inactive, or when
     * validSubmissionIds yields null or an empty list; it returns true once a screen is started.
     * For example, ids [7, 9] open LeaderboardProxy with only the entry JSON, while [7] opens
     * LeaderboardDetails with the url for submission 7. translateToWeight reaches only that
     * single-submission screen.
     */
    @JvmStatic
    fun openEntry(callbacks: ActivityCallbacks?, tournament: Tournament, entry: Entry, translateToWeight: Boolean): Boolean {
        if (callbacks != null && callbacks.isActive) {
            val submissionIdList = EntrySubmissions.validSubmissionIds(entry)
            if (submissionIdList.isNullOrEmpty()) {
                return false
            }
            
            if (submissionIdList.size > 1) {
                // More than one submission goes to the proxy screen.
                val args = Bundle()
                args.putString("entry", GsonFactory.createGson().toJson(entry))
                val intent = Intent(callbacks.activity(), HelperContentActivity::class.java)
                intent.putExtra("tournament_id", tournament.id)
                CrashReporter.log2("onEntryClick: " + tournament.id)
                intent.putExtra("fragment_type", ScreenType.LeaderboardProxy)
                intent.putExtra("fragment_args", args)
                callbacks.activity().startActivity(intent)
                callbacks.activity().overridePendingTransition(R.anim.right_in, R.anim.left_out)
            } else {
                val args = Bundle()
                val submissionId = submissionIdList[0]
                val url = ApiUrls.getFishSubmissionUrl(tournament.id, submissionId)
                args.putString("url", url)
                args.putBoolean("translate_to_weight", translateToWeight)
                args.putString("entry", GsonFactory.createGson().toJson(entry))
                val intent = Intent(callbacks.activity(), HelperContentActivity::class.java)
                intent.putExtra("tournament_id", tournament.id)
                CrashReporter.log2("onEntryClick (2): " + tournament.id)
                intent.putExtra("fragment_type", ScreenType.LeaderboardDetails)
                intent.putExtra("fragment_args", args)
                callbacks.activity().startActivity(intent)
                callbacks.activity().overridePendingTransition(R.anim.right_in, R.anim.left_out)
            }
            return true
        }
        return false
    }
    
    /**
     * Opens the leaderboard with FLAG_ACTIVITY_CLEAR_TOP, so if a leaderboard is already in the
     * task, everything above it is closed. The current activity is not finished, no transition is
     * set, and a null tournament returns early.
     */
    @JvmStatic
    fun openLeaderboard(callbacks: ActivityCallbacks?, tournament: Tournament?) {
        if (callbacks != null && callbacks.isActive) {
            if (tournament == null) {
                return
            }
            val activity = callbacks.activity()
            val intent = Intent(activity, TournamentLeaderboardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("tournament_id", tournament.id)
            CrashReporter.log2("onLeaderBoardClick: " + tournament.id)
            activity.startActivity(intent)
        }
    }
    
    /**
     * Counterpart of openLeaderboard for the details screen, with the same CLEAR_TOP flag and null
     * handling.
     */
    @JvmStatic
    fun openLeaderboardInfo(callbacks: ActivityCallbacks?, tournament: Tournament?) {
        if (callbacks != null && callbacks.isActive) {
            if (tournament != null) {
                val activity = callbacks.activity()
                val intent = Intent(activity, TournamentDetailsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("tournament_id", tournament.id)
                CrashReporter.log2("onLeaderBoardInfoClick: " + tournament.id)
                activity.startActivity(intent)
            }
        }
    }
    
    /**
     * Branches on the isShowTournamentJoinMedia preference. While it is false, it is set to true
     * and the tutorial is shown. While the stored value is true, ContentActivity starts in a fresh
     * task once the ad overlay runs its callback, and that path does nothing when callbacks is not
     * a SessionScreen.
     */
    @JvmStatic
    fun openTutorialOrContent(callbacks: ActivityCallbacks?, tournament: Tournament?) {
        if (callbacks != null && callbacks.isActive) {
            val activity = callbacks.activity()
            val userPrefs = UserPreferences()
            if (userPrefs.isShowTournamentJoinMedia) {
                (callbacks as? SessionScreen)?.showAdOverlay {
                    val intent = Intent(activity, ContentActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK empties the existing task before
                    // ContentActivity starts, leaving it alone on the back stack. NO_ANIMATION
                    // suppresses the transition instead of an overridePendingTransition call.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    activity.startActivity(intent)
                    activity.finish()
                }
            } else {
                // The flag is written before the tutorial starts, so a later call takes the
                // content path even if this one is interrupted.
                userPrefs.isShowTournamentJoinMedia = true
                showTachannels(callbacks)
            }
        }
    }
    
    /**
     * Starts TutorialVideoActivity with activity_type tournamentJoinActivity and finishes the
     * caller. TutorialVideoActivity.markShown receives the callbacks before the activity starts.
     * There is no guard here; openTutorialOrContent has already checked isActive.
     */
    private fun showTachannels(callback: ActivityCallbacks) {
        val context = callback.activity()
        val intent = Intent(context, TutorialVideoActivity::class.java)
        intent.putExtra("activity_type", "tournamentJoinActivity")
        TutorialVideoActivity.markShown(callback)
        context.startActivity(intent)
        context.finish()
    }
    
    /**
     * Starts ContentActivity with a fade and finishes the current activity. This entry point has
     * no null or isActive check: controller is non-null by type, and activity() is used directly.
     */
    @JvmStatic
    fun openContent(controller: ListScreen) {
        val intent = Intent(controller.activity(), ContentActivity::class.java)
        controller.activity().startActivity(intent)
        controller.activity().finish()
        controller.activity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
