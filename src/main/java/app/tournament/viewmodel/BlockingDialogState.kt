/*
 * Dialog state holding a header, a message and a previous DialogState.
 */
package app.tournament.viewmodel

data class BlockingDialogState(val previousState: DialogState,
                               val header: String,
                               val msg: String) : DialogState()
