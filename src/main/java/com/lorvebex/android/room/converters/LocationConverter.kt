/*
 * Lets Room keep a Location as JSON text: toJson writes it with the shared Moshi adapter, fromJson
 * parses it back, and null passes through unchanged in both directions.
 */
package com.lorvebex.android.room.converters

import androidx.room.TypeConverter
import com.lorvebex.android.model.Location

object LocationConverter {

    private val locationAdapter = MoshiHolder.moshi.adapter(
        Location::class.java
    )

    @TypeConverter
    @JvmStatic
    fun fromJson(string: String?): Location? {
        return if (string == null) {
            null
        } else {
            // Malformed JSON makes Moshi throw here.
            locationAdapter.fromJson(string)
        }
    }

    @TypeConverter
    @JvmStatic
    fun toJson(location: Location?): String? {
        return if (location == null) {
            null
        } else {
            locationAdapter.toJson(location)
        }
    }


}
