/*
 * Dialog state pairing one Tournament with one Specie from the shared model.
 */
package app.tournament.viewmodel

import com.lorvebex.android.model.Specie
import com.lorvebex.android.model.Tournament

data class SpeciesSelectedDialogState(val tournament: Tournament,
                                      val species: Specie) : DialogState()
