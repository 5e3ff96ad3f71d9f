/*
 * Maps each ScreenType to a fresh screen instance and optionally hands it an argument Bundle, so
 * callers have one place to turn a screen type into an ActionTaker they can show. Each branch
 * calls a no-argument constructor, and arguments arrive only through setArgs afterwards. Nothing
 * is cached: every call builds a new object.
 */
package screens

import actions.ActionTaker
import android.os.Bundle
import app.base.FishInTournamentFragment
import app.base.ForgotPasswordFragment
import app.base.HomeFragment
import app.base.InviteEmailFragment
import app.base.ChooseParticipantFragment
import app.base.InstructionsFragment
import app.base.MySubmissionsFragment
import app.base.PhotoChooseFragment
import app.base.RegisterFragment
import app.base.SetUpATournamentFragment
import app.base.SignInFragment
import app.base.StartFragment
import app.leaderboard.BracketWinnerLeaderboardFragment
import app.leaderboard.CategoryLeaderboardFragment
import app.leaderboard.LeaderboardDetailsForHostFragment
import app.leaderboard.LeaderboardDetailsFragment
import app.leaderboard.LeaderboardProxyFragment
import app.leaderboard.RoundsSubTabsFragment
import app.leaderboard.SubTabsCategoryLeaderboardFragment
import app.join.personal.CheckoutFragment
import app.join.personal.TournamentFeeFragment
import app.screens.ScreenType
import ui.tournament.OverviewFragment
import ui.tournament.ParticipantsFragment
import ui.tournament.PhotosFragment
import ui.tournament.PrizesFragment
import ui.tournament.SponsorsFragment
import app.settings.ContactUsFragment
import app.settings.PasswordChangeFragment
import app.settings.PersonalSettingsFragment
import app.settings.SettingsFragment
import app.settings.SettingsToggleFragment
import app.base.TournamentInformationFragment
import tournament.setup.BracketRoundsFragment
import tournament.setup.CategoriesFragment
import tournament.setup.ContactInfoFragment
import tournament.setup.DivisionSetupFragment
import tournament.setup.SpeciesSetupFragment
import tournament.setup.TournamentTypeFragment
import app.submission.MySingleSubmissionFragment
import app.submission.SubmissionDetailFragment

/** Creates the screen of each type, with its arguments. */
object ScreenFactory {
    /**
     * JvmOverloads gives Java callers a create(type) overload as well as create(type, args);
     * Kotlin callers get the default null args.
     */
    @JvmStatic
    @JvmOverloads
    fun create(type: ScreenType, args: Bundle? = null): ActionTaker {
        // The when is used as an expression with no else branch, so the compiler rejects any
        // ScreenType left without a branch here. The declared type also means each fragment listed
        // must be an ActionTaker.
        val taker: ActionTaker = when (type) {
            ScreenType.Start -> StartFragment()
            ScreenType.SignIn -> SignInFragment()
            ScreenType.Register -> RegisterFragment()
            ScreenType.ForgotPassword -> ForgotPasswordFragment()
            ScreenType.Home -> HomeFragment()
            ScreenType.FishInATournament -> FishInTournamentFragment()
            ScreenType.CategoryLeaderboard -> CategoryLeaderboardFragment()
            ScreenType.SubTabsCategoryLeaderboard -> SubTabsCategoryLeaderboardFragment()
            // SubTabsRoundsCategoryLeaderboard builds RoundsSubTabsFragment, a separate class from
            // the SubTabsCategoryLeaderboardFragment on the line above.
            ScreenType.SubTabsRoundsCategoryLeaderboard -> RoundsSubTabsFragment()
            ScreenType.BracketWinnerLeaderboard -> BracketWinnerLeaderboardFragment()
            ScreenType.LeaderboardDetails -> LeaderboardDetailsFragment()
            ScreenType.LeaderboardDetailsForHost -> LeaderboardDetailsForHostFragment()
            ScreenType.LeaderboardProxy -> LeaderboardProxyFragment()
            // Several types map to a class of another name: TournamentDetails builds
            // OverviewFragment, HostPhotosChoose builds ChooseParticipantFragment and
            // NewTournamentSummary builds TournamentInformationFragment. Look the type up here
            // rather than guessing from the class name.
            ScreenType.TournamentDetails -> OverviewFragment()
            ScreenType.TournamentSponsors -> SponsorsFragment()
            ScreenType.TournamentPrizes -> PrizesFragment()
            ScreenType.TournamentPhotos -> PhotosFragment()
            ScreenType.Participants -> ParticipantsFragment()
            ScreenType.EmailFragment -> InviteEmailFragment()
            ScreenType.SettingsHost -> SettingsFragment()
            ScreenType.SettingsPersonal -> PersonalSettingsFragment()
            ScreenType.SettingsChangePassword -> PasswordChangeFragment()
            ScreenType.SettingsSettings -> SettingsToggleFragment()
            ScreenType.SettingsContactUs -> ContactUsFragment()
            ScreenType.SetUpATournament -> SetUpATournamentFragment()
            // SetUpTournamentContactInfo builds ContactInfoFragment from the tournament.setup
            // package, alongside the set-up steps that follow.
            ScreenType.SetUpTournamentContactInfo -> ContactInfoFragment()
            ScreenType.TournamentTypeSelect -> TournamentTypeFragment()
            ScreenType.DivisionsFragment -> DivisionSetupFragment()
            ScreenType.SpeciesFragment -> SpeciesSetupFragment()
            ScreenType.CategoriesFragment -> CategoriesFragment()
            ScreenType.BracketRounds -> BracketRoundsFragment()
            ScreenType.NewTournamentSummary -> TournamentInformationFragment()
            ScreenType.PhotosChoose -> PhotoChooseFragment()
            ScreenType.HostPhotosChoose -> ChooseParticipantFragment()
            ScreenType.Instructions -> InstructionsFragment()
            ScreenType.MySubmissions -> MySubmissionsFragment()
            // The two submission types differ: MySingleSubmission builds SubmissionDetailFragment,
            // while MySingleSubmissionFromApi builds MySingleSubmissionFragment.
            ScreenType.MySingleSubmission -> SubmissionDetailFragment()
            ScreenType.MySingleSubmissionFromApi -> MySingleSubmissionFragment()
            ScreenType.TournamentFee -> TournamentFeeFragment()
            ScreenType.CheckoutFragment -> CheckoutFragment()
        }
        // With null args, setArgs is not called, so the new screen keeps whatever arguments its
        // constructor left. For example, create(ScreenType.Home) returns a HomeFragment with no
        // setArgs call.
        if (args != null) {
            taker.setArgs(args)
        }
        return taker
    }
}
