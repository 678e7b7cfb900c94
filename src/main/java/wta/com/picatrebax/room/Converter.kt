/*
 * Two Room converters store string-to-string maps as Gson JSON text and read that text back into
 * maps.
 */
package wta.com.picatrebax.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converter {

    @TypeConverter
    fun fromString(value: String): Map<String, String> {
        // The TypeToken keeps the generic map type at runtime, which Gson needs.
        val mapType = object : TypeToken<Map<String, String>>() {}.type
        return Gson().fromJson(value, mapType)
    }

    @TypeConverter
    fun fromStringMap(map: Map<String, String>): String {
        return Gson().toJson(map)
    }
}
