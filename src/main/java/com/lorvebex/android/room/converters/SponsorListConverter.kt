/*
 * Serialises a List<Sponsor> to a JSON array string for Room and parses it back with an adapter
 * from the shared Moshi instance; null stays null.
 */
package com.lorvebex.android.room.converters

import androidx.room.TypeConverter
import com.lorvebex.android.model.Sponsor
import com.squareup.moshi.Types
import java.lang.reflect.Type

object SponsorListConverter {

    private var sponsorListType: Type = Types.newParameterizedType(MutableList::class.java, Sponsor::class.java)
    private val sponsorAdapter = MoshiHolder.moshi.adapter(
        Sponsor::class.java
    )
    private val sponsorListAdapter = MoshiHolder.moshi.adapter<List<Sponsor>>(
        sponsorListType
    )

    @TypeConverter
    @JvmStatic
    fun fromJson(string: String?): List<Sponsor>? {
        return if (string == null) {
            null
        } else {
            sponsorListAdapter.fromJson(string)
        }
    }

    @TypeConverter
    @JvmStatic
    fun toJson(sponsors: List<Sponsor>?): String? {
        // An empty list is written as "[]", not null, so it reads back as an empty list rather
        // than null.
        return if (sponsors == null) {
            null
        } else {
            sponsorListAdapter.toJson(sponsors)
        }
    }
}
