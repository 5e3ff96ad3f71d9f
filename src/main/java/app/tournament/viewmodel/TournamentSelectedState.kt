package app.tournament.viewmodel

import com.lorvebex.android.model.Tournament

/**
 * A tournament was picked; its species are offered next.
 */
data class TournamentSelectedState(val tournament: Tournament) : DialogState()
