package tournament.setup

import com.lorvebex.android.model.BracketRound

/**
 * Holds a single bracket round.
 */
class BracketRoundHolder(val round: BracketRound)
