package com.lorvebex.android.model.payment

/**
 * One person entered by the joining user, with the contact details asked for on the form.
 */
class Participant(
    val firstName: String,
    val lastName: String,
    val address1: String,
    val mobilePhone: String,
    val zipCode: String,
    val city: String,
    val country: String,
    val state: String
)
