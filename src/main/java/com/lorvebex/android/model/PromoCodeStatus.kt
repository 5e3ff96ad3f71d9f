/*
 * Sealed root for promo code states; the code text defaults to null.
 */
package com.lorvebex.android.model

sealed class PromoCodeStatus(val promoCode: String? = null)
