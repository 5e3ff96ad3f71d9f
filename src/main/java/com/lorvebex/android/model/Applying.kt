/*
 * A PromoCodeStatus subtype that carries an optional promo code, null by default.
 */
package com.lorvebex.android.model

class Applying(promoCode: String? = null) : PromoCodeStatus(promoCode)
