/*
 * Pairs a payment status with optional credentials and an error message.
 */
package com.lorvebex.android.remoteapi.responses

import com.lorvebex.android.model.PaymentStatus

class NewPaymentResult(val status: PaymentStatus, val credentials: PaymentCredentials?, val error: String? = null)
