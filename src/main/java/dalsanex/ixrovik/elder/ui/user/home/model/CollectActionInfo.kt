/*
 * Serializable record of one collect action: source type, source entity id, operation type and
 * target folder id, with a creation timestamp.
 */
package dalsanex.ixrovik.elder.ui.user.home.model

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The createTime default is evaluated on each construction, so every instance is stamped with the
 * device-local time at creation unless a value is passed in.
 */
data class CollectActionInfo(
    var srcType: Int? = null,
    var srcEntityId: Long? = null,
    var opType: Int? = null,
    var folderId: Long? = null,
    var createTime: String = SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.CHINA
    ).format(Date())
) : Serializable
