package app.session

/** A screen that may put an ad in front of the user before it moves on. */
interface SessionScreen {
    fun showAdOverlay(onUserSeenAd: () -> Unit)
}
