/*
 * Shared by the converters; KotlinJsonAdapterFactory adds reflection-based adapters for Kotlin
 * classes.
 */
package com.lorvebex.android.room.converters

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiHolder {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
}
