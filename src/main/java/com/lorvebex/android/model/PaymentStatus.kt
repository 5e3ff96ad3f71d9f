/*
 * Fixed payment states, each paired with a lowercase string such as "not_started".
 */
package com.lorvebex.android.model

enum class PaymentStatus(val value: String) {
    DONE("done"),
    UNFINISHED("unfinished"),
    NOT_STARTED("not_started"),
    ERROR("error"),
}
