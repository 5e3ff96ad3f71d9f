package app.tournament.viewmodel

/**
 * The server accepted the submission; message is its result text.
 */
data class SubmitSuccessState(val message: String) : DialogState()
