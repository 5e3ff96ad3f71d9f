package app.join

/**
 * The join flow's checkout page, as the paid-join congratulations dialog finds it among the
 * activity's fragments: its two buttons end the join through it.
 */
interface JoinTournamentFragment {
    /** Join another tournament: back to the list of tournaments. */
    fun openTournament()

    /** Done: the tournament counts the new participant, then the tutorial or the content. */
    fun recordParticipation()
}
