package screens

import actions.ActionTaker
import android.os.Bundle
import app.base.ChooseParticipantFragment
import app.base.ForgotPasswordFragment
import app.base.HomeFragment
import app.base.InstructionsFragment
import app.base.MySubmissionsFragment
import app.base.PhotoChooseFragment
import app.base.RegisterFragment
import app.base.SignInFragment
import app.base.StartFragment
import app.screens.ScreenType
import app.submission.MySingleSubmissionFragment
import app.submission.SubmissionDetailFragment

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
            ScreenType.PhotosChoose -> PhotoChooseFragment()
            ScreenType.HostPhotosChoose -> ChooseParticipantFragment()
            ScreenType.Instructions -> InstructionsFragment()
            ScreenType.MySubmissions -> MySubmissionsFragment()
            ScreenType.MySingleSubmission -> SubmissionDetailFragment()
            ScreenType.MySingleSubmissionFromApi -> MySingleSubmissionFragment()
            else -> throw IllegalArgumentException("No screen for $type")
        }
        if (args != null) {
            taker.setArgs(args)
        }
        return taker
    }
}
