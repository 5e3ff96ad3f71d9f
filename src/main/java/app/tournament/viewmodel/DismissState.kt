package app.tournament.viewmodel

/**
 * No dialog: the submit-to-another dialog closes, or stays closed.
 */
object DismissState : DialogState()
