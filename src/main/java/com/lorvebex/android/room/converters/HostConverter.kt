/*
 * Converts a single Host to and from a JSON string for Room, using a Moshi adapter built once when
 * the object is first used; a null value or column stays null.
 */
package com.lorvebex.android.room.converters

import androidx.room.TypeConverter
import com.lorvebex.android.model.Host

object HostConverter {

    private val hostAdapter = MoshiHolder.moshi.adapter(
        Host::class.java
    )

    @TypeConverter
    @JvmStatic
    fun fromJson(string: String?): Host? {
        return if (string == null) {
            null
        } else {
            hostAdapter.fromJson(string)
        }
    }

    @TypeConverter
    @JvmStatic
    fun toJson(host: Host?): String? {
        return if (host == null) {
            null
        } else {
            hostAdapter.toJson(host)
        }
    }


}
