/*
 * Room type converter that stores a List<Long> as one JSON text column, so [3,7] is stored as
 * "[3,7]". A null list stores null, and null or empty text reads back as null.
 */
package converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import util.json.JsonConverter

/**
 * 电台资源id列表与数据库字段的转换，列表以JSON文本存一列
 */
class EntityListConverter {

    @TypeConverter
    fun fromEntityList(list: List<Long>?): String? {
        return if (list == null) null else JsonConverter().toJson(list)
    }

    @TypeConverter
    fun toEntityList(json: String?): List<Long>? {
        if (json.isNullOrEmpty()) {
            return null
        }
        return JsonConverter().fromJsonType(json, object : TypeToken<List<Long>>() {}.type)
    }
}
