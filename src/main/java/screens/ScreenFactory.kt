package screens

import actions.ActionTaker
import android.os.Bundle
import app.base.FishInTournamentFragment
import app.base.ForgotPasswordFragment
import app.base.HomeFragment
import app.base.RegisterFragment
import app.base.SetUpATournamentFragment
import app.base.SignInFragment
import app.base.StartFragment
import app.base.TournamentInformationFragment
import app.screens.ScreenType
import tournament.setup.BracketRoundsFragment
import tournament.setup.CategoriesFragment
import tournament.setup.ContactInfoFragment
import tournament.setup.DivisionSetupFragment
import tournament.setup.SpeciesSetupFragment
import tournament.setup.TournamentTypeFragment

/** Creates the screen of each type, with its arguments. */
object ScreenFactory {
    @JvmStatic
    @JvmOverloads
    fun create(type: ScreenType, args: Bundle? = null): ActionTaker {
        val taker: ActionTaker = when (type) {
            ScreenType.Start -> StartFragment()
            ScreenType.SignIn -> SignInFragment()
            ScreenType.Register -> RegisterFragment()
            ScreenType.ForgotPassword -> ForgotPasswordFragment()
            ScreenType.Home -> HomeFragment()
            ScreenType.FishInATournament -> FishInTournamentFragment()
            ScreenType.SetUpATournament -> SetUpATournamentFragment()
            ScreenType.SetUpTournamentContactInfo -> ContactInfoFragment()
            ScreenType.TournamentTypeSelect -> TournamentTypeFragment()
            ScreenType.DivisionsFragment -> DivisionSetupFragment()
            ScreenType.SpeciesFragment -> SpeciesSetupFragment()
            ScreenType.CategoriesFragment -> CategoriesFragment()
            ScreenType.BracketRounds -> BracketRoundsFragment()
            ScreenType.NewTournamentSummary -> TournamentInformationFragment()
            else -> throw IllegalArgumentException("No screen for $type")
        }
        if (args != null) {
            taker.setArgs(args)
        }
        return taker
    }
}
