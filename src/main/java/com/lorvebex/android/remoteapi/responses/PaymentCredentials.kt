/*
 * Groups the ids and promo-code data of a checkout.
 */
package com.lorvebex.android.remoteapi.responses

/**
 * promoCode has no default, so callers must pass it even when it is null.
 */
class PaymentCredentials(val participationId: Long? = null,
                         val checkoutParticipationId: Long,
                         val promoCode: String?,
                         val promoAmountOff: Float? = null,
                         val promoPercentOff: Float? = null,
                         val promoCodeState: String? = null,
                         val divisionId: Long)
