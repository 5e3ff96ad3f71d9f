/*
 * Error dialog holding a message and the state class the failed operation was aiming for.
 */
package app.tournament.viewmodel

import kotlin.reflect.KClass

data class ErrorDialogState(val intendedState: KClass<*>,
                            val error: String) : DialogState()
