/*
 * Holds a single tournament id as a read-only Long.
 */
package com.lorvebex.android.model

class JoinedTournamentId(val tournamentId: Long)
