package app.tournament.viewmodel

import com.lorvebex.android.model.Tournament

/**
 * The tournaments the fish can still be submitted to.
 */
data class TournamentListState(val tournaments: List<Tournament>) : DialogState()
