/*
 * Two tournament kinds, with lowercase constant names standard and bracket.
 */
package com.lorvebex.android.model

enum class TournamentType {
    standard, bracket
}
