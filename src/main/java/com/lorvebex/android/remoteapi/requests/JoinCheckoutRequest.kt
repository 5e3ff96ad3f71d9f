/*
 * Checkout request body for Gson with user and division ids, a Float total, an optional promo code
 * and a remove_code flag.
 */
package com.lorvebex.android.remoteapi.requests

import com.google.gson.annotations.SerializedName

data class JoinCheckoutRequest(
    @SerializedName("user")
    val user:Long,
    @SerializedName("division")
    val division:Long,
    @SerializedName("total")
    val total:Float,
    @SerializedName("promo_code")
    val promo_code:String?,
    @SerializedName("remove_code")
    val remove_code:Boolean
)
