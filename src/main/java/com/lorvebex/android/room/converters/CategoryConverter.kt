package com.lorvebex.android.room.converters

import androidx.room.TypeConverter
import com.lorvebex.android.model.Category
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Types
import java.lang.reflect.Type

object CategoryConverter {

    private var categoryListType: Type = Types.newParameterizedType(MutableList::class.java, Category::class.java)
    // Lazy: Moshi cannot build adapters for Category (a Kotlin class without a primary
    // constructor, holding java.util.Date fields), and the converters below use Gson.
    private val categoryAdapter by lazy { MoshiHolder.moshi.adapter(
        Category::class.java
    ) }
    private val categoryListAdapter by lazy { MoshiHolder.moshi.adapter<List<Category>>(
        categoryListType
    ) }

    /**
     * Reads with Gson rather than the shared Moshi, and the TypeToken keeps the Category element
     * type at runtime.
     */
    @TypeConverter
    @JvmStatic
    fun fromJson2(string: String?): List<Category> {
        val listType: Type = object : TypeToken<List<Category>>() {}.type
        return Gson().fromJson(string, listType)
    }

    /**
     * The parameter is non-null, so a null list cannot be written through this converter.
     */
    @TypeConverter
    @JvmStatic
    fun toJson2(value: List<Category>): String {
        return Gson().toJson(value)
    }


}
