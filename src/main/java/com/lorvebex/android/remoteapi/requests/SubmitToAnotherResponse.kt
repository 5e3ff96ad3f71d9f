/*
 * Open response base holding one result string from JSON key "result"; ErrorResponse extends it.
 */
package com.lorvebex.android.remoteapi.requests

import com.google.gson.annotations.SerializedName

open class SubmitToAnotherResponse(
    @SerializedName("result")
    val result : String
)
