/*
 * A PromoCodeStatus subtype with an optional code and an optional issue text, both null by
 * default.
 */
package com.lorvebex.android.model

class PCSError(promoCode: String? = null, val issue: String? = null) : PromoCodeStatus(promoCode)
