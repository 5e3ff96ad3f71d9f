/*
 * Holds a division identifier paired with a float total amount.
 */
package com.lorvebex.android.remoteapi.responses

data class DivisionInfo(val divisionId: Long, val totalAmount: Float)
