/*
 * Holds the result of a participation checkout: ids, promo-code details, a division and a raw
 * payment status string that is turned into a PaymentStatus when read.
 */
package com.lorvebex.android.remoteapi.responses

import com.lorvebex.android.model.PaymentStatus

import java.util.NoSuchElementException

/**
 * Only checkout_participation_id, division_id and payment_status are required; every other field
 * defaults to null.
 */
data class ParticipationCheckoutResponse(val participation_id: Long? = null,
                                         val checkout_participation_id: Long,
                                         val promo_code: String? = null,
                                         val amount_off: Float? = null,
                                         val percent_off: Float? = null,
                                         val promo_code_state: String? = null,
                                         val division_id: Long,
                                         private val payment_status: String)
{
    // Unknown status values fall back to ERROR
    val paymentStatus: PaymentStatus
        get() = try {
            // The getter runs on every read and returns the first enum entry whose value equals
            // the raw string; if nothing matches, first throws NoSuchElementException.
            PaymentStatus.values().first { it.value == payment_status }
        } catch (e: IllegalArgumentException) {
            PaymentStatus.ERROR
        } catch (e: NoSuchElementException) {
            PaymentStatus.ERROR
        }
}
