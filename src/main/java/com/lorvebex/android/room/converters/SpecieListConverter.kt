/*
 * Maps a List<Specie> to JSON text and back so Room can keep it in a single column; both
 * directions pass null straight through without touching Moshi.
 */
package com.lorvebex.android.room.converters

import androidx.room.TypeConverter
import com.lorvebex.android.model.Specie
import com.squareup.moshi.Types
import java.lang.reflect.Type

object SpecieListConverter {

    /**
     * MutableList::class.java is java.util.List, so this describes List<Specie> for the list
     * adapter below.
     */
    private var specieListType: Type = Types.newParameterizedType(MutableList::class.java, Specie::class.java)
    private val specieAdapter = MoshiHolder.moshi.adapter(
        Specie::class.java
    )
    private val specieListAdapter = MoshiHolder.moshi.adapter<List<Specie>>(
        specieListType
    )

    @TypeConverter
    @JvmStatic
    fun fromJson(string: String?): List<Specie>? {
        return if (string == null) {
            null
        } else {
            specieListAdapter.fromJson(string)
        }
    }

    @TypeConverter
    @JvmStatic
    fun toJson(species: List<Specie>?): String? {
        return if (species == null) {
            null
        } else {
            specieListAdapter.toJson(species)
        }
    }


}
