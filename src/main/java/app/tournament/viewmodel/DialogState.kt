/*
 * Sealed root of dialog states, so a when over its subclasses can be exhaustive.
 */
package app.tournament.viewmodel

sealed class DialogState
