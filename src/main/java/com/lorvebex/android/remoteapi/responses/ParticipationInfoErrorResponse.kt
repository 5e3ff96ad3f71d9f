/*
 * Holds only a detail string describing a failed participation info request.
 */
package com.lorvebex.android.remoteapi.responses

data class ParticipationInfoErrorResponse(val detail: String)
