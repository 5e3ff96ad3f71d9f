/*
 * Stores a list of Division as one JSON text column through Room, using the shared Moshi instance;
 * null maps to null both ways, and an empty list round-trips as "[]".
 */
package com.lorvebex.android.room.converters

import androidx.room.TypeConverter
import com.lorvebex.android.model.Division
import com.squareup.moshi.Types
import java.lang.reflect.Type

object DivisionConverter {

    /**
     * Builds the runtime type List<Division>, since Moshi needs the element type to choose a list
     * adapter.
     */
    private var divisionListType: Type = Types.newParameterizedType(MutableList::class.java, Division::class.java)
    private val divisionAdapter = MoshiHolder.moshi.adapter(
        Division::class.java
    )
    private val divisionListAdapter = MoshiHolder.moshi.adapter<List<Division>>(
        divisionListType
    )

    @TypeConverter
    @JvmStatic
    fun fromJson(string: String?): List<Division>? {
        return if (string == null) {
            null
        } else {
            divisionListAdapter.fromJson(string)
        }
    }

    @TypeConverter
    @JvmStatic
    fun toJson(divisions: List<Division>?): String? {
        return if (divisions == null) {
            null
        } else {
            divisionListAdapter.toJson(divisions)
        }
    }


}
