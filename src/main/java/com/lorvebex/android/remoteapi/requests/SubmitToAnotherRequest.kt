/*
 * Request body pairing a tournament id and a species id for Gson.
 */
package com.lorvebex.android.remoteapi.requests

import com.google.gson.annotations.SerializedName

class SubmitToAnotherRequest(
    @SerializedName("tournament")
    val tournament : Long,
    @SerializedName("species")
    val species : Long
)
