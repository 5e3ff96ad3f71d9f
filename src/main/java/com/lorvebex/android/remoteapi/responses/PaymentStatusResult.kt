/*
 * Reports a payment status with optional ids, division info and error.
 */
package com.lorvebex.android.remoteapi.responses

import com.lorvebex.android.model.PaymentStatus

/**
 * All fields except status default to null, so only the status must be given.
 */
class PaymentStatusResult(val status: PaymentStatus,
                          val participationId: Long? = null,
                          val checkoutParticipationId: Long? = null,
                          val divisionInfo: DivisionInfo? = null,
                          val error: String? = null)
