/*
 * Holds only a detail string describing a failed participation checkout.
 */
package com.lorvebex.android.remoteapi.responses

data class ParticipationCheckoutErrorResponse(val detail: String)
