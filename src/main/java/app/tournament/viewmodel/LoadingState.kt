package app.tournament.viewmodel

/**
 * A request is in flight.
 */
object LoadingState : DialogState()
