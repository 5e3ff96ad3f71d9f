/*
 * Gson request body carrying only a division id under key "division".
 */
package com.lorvebex.android.remoteapi.requests

import com.google.gson.annotations.SerializedName

data class CheckoutConfirmationRequest(@SerializedName("division")
                                  val division : Long
)
