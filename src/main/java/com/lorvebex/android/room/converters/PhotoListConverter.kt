/*
 * Converts a list of Tournament.Photo to a JSON array string and back for Room, with null kept as
 * null in both directions. The adapters are created when the object initializes, so a class Moshi
 * cannot adapt fails at the first use of any converter method.
 */
package com.lorvebex.android.room.converters

import androidx.room.TypeConverter
import com.lorvebex.android.model.Tournament
import com.squareup.moshi.Types
import java.lang.reflect.Type

object PhotoListConverter {

    private var photoListType: Type = Types.newParameterizedType(MutableList::class.java, Tournament.Photo::class.java)
    private val photoAdapter = MoshiHolder.moshi.adapter(
        Tournament.Photo::class.java
    )
    private val photoListAdapter = MoshiHolder.moshi.adapter<List<Tournament.Photo>>(
        photoListType
    )

    @TypeConverter
    @JvmStatic
    fun fromJson(string: String?): List<Tournament.Photo>? {
        return if (string == null) {
            null
        } else {
            photoListAdapter.fromJson(string)
        }
    }

    @TypeConverter
    @JvmStatic
    fun toJson(photos: List<Tournament.Photo>?): String? {
        return if (photos == null) {
            null
        } else {
            photoListAdapter.toJson(photos)
        }
    }


}
