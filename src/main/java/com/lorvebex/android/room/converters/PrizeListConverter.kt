/*
 * Room stores a Prize list in one text column through these two methods: toJson serialises the
 * list with a Moshi adapter for List<Prize>, and fromJson reads it back.
 */
package com.lorvebex.android.room.converters

import androidx.room.TypeConverter
import com.lorvebex.android.model.Prize
import com.squareup.moshi.Types
import java.lang.reflect.Type

object PrizeListConverter {

    private var prizeListType: Type = Types.newParameterizedType(MutableList::class.java, Prize::class.java)
    private val prizeAdapter = MoshiHolder.moshi.adapter(
        Prize::class.java
    )
    private val prizeListAdapter = MoshiHolder.moshi.adapter<List<Prize>>(
        prizeListType
    )

    @TypeConverter
    @JvmStatic
    fun fromJson(string: String?): List<Prize>? {
        return if (string == null) {
            null
        } else {
            // A stored "[]" comes back as an empty list, while a null column skips parsing
            // entirely.
            prizeListAdapter.fromJson(string)
        }
    }

    @TypeConverter
    @JvmStatic
    fun toJson(prizes: List<Prize>?): String? {
        return if (prizes == null) {
            null
        } else {
            prizeListAdapter.toJson(prizes)
        }
    }


}
