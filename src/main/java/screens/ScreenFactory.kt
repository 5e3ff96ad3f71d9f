package screens

import actions.ActionTaker
import android.os.Bundle
import app.base.ForgotPasswordFragment
import app.base.HomeFragment
import app.base.RegisterFragment
import app.base.SignInFragment
import app.base.StartFragment
import app.screens.ScreenType
import app.settings.ContactUsFragment
import app.settings.PasswordChangeFragment
import app.settings.PersonalSettingsFragment
import app.settings.SettingsFragment
import app.settings.SettingsToggleFragment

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
            ScreenType.SettingsHost -> SettingsFragment()
            ScreenType.SettingsPersonal -> PersonalSettingsFragment()
            ScreenType.SettingsChangePassword -> PasswordChangeFragment()
            ScreenType.SettingsSettings -> SettingsToggleFragment()
            ScreenType.SettingsContactUs -> ContactUsFragment()
            else -> throw IllegalArgumentException("No screen for $type")
        }
        if (args != null) {
            taker.setArgs(args)
        }
        return taker
    }
}
