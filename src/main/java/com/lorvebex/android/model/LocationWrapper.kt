package com.lorvebex.android.model

/**
 * A tournament's location together with the address text found for it, if any.
 */
class LocationWrapper(@JvmField var location: Location?, @JvmField var address: String?)
