/*
 * Room converts TagItem lists through these methods. A list is saved as one JSON text column by
 * JsonConverter, a null list saves null, and null or empty text reads back as null rather than an
 * empty list.
 */
package converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import dalsanex.ixrovik.elder.model.TagItem
import util.json.JsonConverter

/**
 * 标签列表与数据库字段的转换，列表以JSON文本存一列
 */
class TagConverter {

    @TypeConverter
    fun toDbString(tags: List<TagItem>?): String? {
        return if (tags == null) null else JsonConverter().toJson(tags)
    }

    @TypeConverter
    fun fromDbString(json: String?): List<TagItem>? {
        if (json.isNullOrEmpty()) {
            return null
        }
        return JsonConverter().fromJsonType(json, object : TypeToken<List<TagItem>>() {}.type)
    }
}
