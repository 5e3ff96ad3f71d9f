/*
 * Carries a participation's raw payment status and optional ids and total, turning the status
 * string into a PaymentStatus each time it is read.
 */
package com.lorvebex.android.remoteapi.responses

import com.lorvebex.android.model.PaymentStatus

import java.util.NoSuchElementException

/**
 * Unlike the checkout response, every id and the total may be missing, so only payment_status is
 * needed.
 */
data class ParticipationInfoResponse(private val payment_status: String,
                                     val participation_id: Long? = null,
                                     val checkout_participation_id: Long? = null,
                                     val division_id: Long? = null,
                                     val total_amount: Float? = null)
{
    // Unknown status values fall back to ERROR
    val paymentStatus: PaymentStatus
        get() = try {
            PaymentStatus.values().first { it.value == payment_status }
        } catch (e: IllegalArgumentException) {
            PaymentStatus.ERROR
        } catch (e: NoSuchElementException) {
            PaymentStatus.ERROR
        }
}
