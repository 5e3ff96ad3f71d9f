package state

import app.screens.ScreenType
import callback.FragmentCallback
import history.MediaCallback

/**
 * What an activity hands its state keeper on stop and gets back when it is created again: the
 * screen it shows and its back stack.
 */
open class ActivityPresenter : FragmentCallback {
    var fragmentType: ScreenType? = null
    var presenter: MediaCallback? = null
}
