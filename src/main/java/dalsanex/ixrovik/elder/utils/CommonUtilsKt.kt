/*
 * Top-level helpers compiled into one JVM class under this name, so Java callers reach them as
 * static methods of CommonUtilsKt. They cover date and count formatting, null-tolerant hashing and
 * equality, switching the visible fragment, picking a TextView typeface, adding size or blur
 * suffixes to image URLs, day-of-year checks, resolving a downloaded audio file and dp-to-px
 * conversion. The functions share no state. The exception is resetPlayClickIfNotToday, which
 * writes two keys in the "app_elder_settings" SharedPrefs store.
 */
@file:JvmName("CommonUtilsKt")

package dalsanex.ixrovik.elder.utils

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import dalsanex.ixrovik.core.font.FontUtils
import dalsanex.ixrovik.elder.model.TagItem
import dalsanex.ixrovik.lib.download.entity.DownloadAudioRecord
import download.DownloadManager2
import app.prefs.SharedPrefs
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A new SimpleDateFormat is built on each call, so nothing is shared between threads; it formats
 * in the default time zone and locale.
 */
inline fun Date.formatDateTime(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this)

/**
 * 空安全的 hashCode，防止空指针
 */
inline fun hashValues(vararg values: Any?): Int {
    // contentHashCode hashes element by element and counts null elements as 0, so hashValues(null,
    // "a") does not throw; swapping argument order can change the result.
    return values.contentHashCode()
}

/**
 * 空安全的 equals，防止空指针
 */
inline fun equalsSafe(v1: Any?, v2: Any?): Boolean {
    // The identity check covers both-null and same-instance; otherwise v1 must be non-null, so
    // equalsSafe(null, x) with non-null x is false.
    return v1 === v2 || v1 != null && v1 == v2
}

/**
 * 显示 fragment
 */
inline fun FragmentManager.showFragment(fragment: Fragment) {
    // In one transaction, every fragment already in the manager, the target included, is hidden
    // and capped at STARTED. The target is then shown and raised to RESUMED, so only it reaches
    // onResume. The target must already be added to this manager. The commit is allowed after
    // state saving, so the change can be lost on restore.
    this.beginTransaction().apply {
        this@showFragment.fragments.forEach {
            hide(it)
            setMaxLifecycle(it, Lifecycle.State.STARTED)
        }
        show(fragment)
        setMaxLifecycle(
            fragment,
            Lifecycle.State.RESUMED
        )
    }.commitAllowingStateLoss()
}

/**
 * 设置字体：[bold] 为 true 时使用系统默认字体，
 * 否则使用自定义字体，自定义字体为系统默认字体时加粗
 */
inline fun TextView.setBoldTypeface(bold: Boolean) {
    val typeface: Typeface
    val style: Int
    // bold = true picks plain DEFAULT with NORMAL style. bold = false takes FontUtils' typeface
    // and asks for BOLD only when that typeface is Typeface.DEFAULT itself.
    if (bold) {
        typeface = Typeface.DEFAULT
        style = Typeface.NORMAL
    } else {
        typeface = FontUtils.getDefaultTypeface(context)
        style = if (typeface == Typeface.DEFAULT) Typeface.BOLD else Typeface.NORMAL
    }
    setTypeface(typeface, style)
}

/**
 * 重置用户点击选集时间
 */
inline fun resetPlayClickIfNotToday(value: Long) {
    // value is a stored day of year (1..366), and -1 means unset. If value is 44 and today is day
    // 45, the allow-today day is reset to -1 and the notice flag to false. If value is 45 or -1,
    // nothing is written.
    val calendar = Calendar.getInstance()
    val todayOfYear = calendar[Calendar.DAY_OF_YEAR]
    // 不是今天
    if (value != -1L && value != todayOfYear.toLong()) {
        // 重置
        SharedPrefs.putLong(
            "app_elder_settings",
            "setting_play_click_allow_today_time",
            -1L
        )
        SharedPrefs.putBoolean(
            "app_elder_settings",
            "setting_play_notice_cur_or_allow_today",
            false
        )
    }
}

/**
 * 是否是今天
 */
inline fun isToday(value: Long): Boolean {
    // Only the day number is compared, and -1 always yields false.
    val calendar = Calendar.getInstance()
    val todayOfYear = calendar[Calendar.DAY_OF_YEAR]
    return value != -1L && value == todayOfYear.toLong()
}

/**
 * 拼接图片尺寸后缀
 */
inline fun String.addImageSize(width: Int, height: Int): String {
    if (width < 0 || height < 0) {
        return this
    }
    // "_WxH" goes just before the last dot, e.g. "a/b.jpg" with 326 and 460 gives
    // "a/b_326x460.jpg". If there is no dot, or the dot is at index 0, the string is returned
    // unchanged.
    val point = this.lastIndexOf(".")
    if (point <= 0) {
        return this
    }
    val sb = StringBuilder(this)
    sb.insert(point, "_${width}x${height}")
    return sb.toString()
}

inline fun String.toCoverUrl() =
    this.addImageSize(326, 460)

inline fun String.toThumbnailUrl() =
    this.addImageSize(180, 254)

/**
 * 毛玻璃 url string
 * @param [radius] 1-50，超出范围时使用 36
 * @param [sigma]  大于 0，否则使用 5
 */
inline fun String.blurUrl(radius: Int = 40, sigma: Int = 15): String {
    // Out-of-range values are replaced, not clamped: radius 0 or 60 becomes 36, and sigma 0 or -3
    // becomes 5.
    val newRadius = if (radius in 1..50) radius else 36
    val newSigma = if (sigma > 0) sigma else 5
    // A "?" after index 0 makes the blur path append with "/"; otherwise the path starts the
    // query, e.g. "u.jpg" with defaults gives "u.jpg?imageMogr2/blur/40x15".
    val res = if (indexOf("?") > 0) {
        "$this/imageMogr2/blur/"
    } else {
        "$this?imageMogr2/blur/"
    }
    return "$res$newRadius" + "x" + "$newSigma"
}

/**
 * DownloadAudio.getAudioFile()
 */
inline fun DownloadAudioRecord.getAudioFile(): File {
    val name: String
    val type: String
    // encrypt == 1 uses the encrypted name with no extension. Any other value uses audioName plus
    // ".MP3", e.g. audioPath "/d" and name "song" give "/d/song.MP3".
    if (encrypt == 1) {
        name = encryptAudioName
        type = ""
    } else {
        name = audioName
        type = ".MP3"
    }
    return File("$audioPath${File.separator}$name$type")
}

/**
 * 以 [proportion] 小时为一段，计算当前时间（减去 [type] 小时后）所在的段序号
 */
inline fun getElapsedMinutes(proportion: Float, type: Int = 5) =
    (System.currentTimeMillis() - type * 60 * 60 * 1000 + TimeZone.getDefault().rawOffset) / ((proportion * 60 * 60 * 1000).toLong())

/**
 * 是否包含类型为 4 的标签
 */
inline fun List<TagItem?>?.containsType4Tag(): Boolean {
    // A null list, an empty list and null elements all count as not matching.
    if (this.isNullOrEmpty()) {
        return false
    }
    return this.any {
        it?.type == 4
    }
}

/**
 * 写入布尔值并应用
 */
inline fun DownloadManager2.putBooleanApply(key: String?, value: Boolean) {
    this.putBoolean(key, value).apply()
}

/**
 * 添加 fragment 并隐藏其他 fragment
 */
inline fun FragmentManager.addFragment(fragment: Fragment, tagId: Int) {
    this.beginTransaction().apply {
        this@addFragment.fragments.forEach {
            hide(it)
            setMaxLifecycle(it, Lifecycle.State.STARTED)
        }
        add(tagId, fragment, fragment.javaClass.simpleName)
        setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
    }.commitAllowingStateLoss()
}

/**
 * dp 转 px
 * @param dp dp
 */
inline fun Int.dpToPx(context: Context): Int {
    // The result is truncated, not rounded: 10 dp at density 2.75 is 27.5, which becomes 27 px.
    val density = context.resources.displayMetrics.density
    return (this * density).toInt()
}

/**
 * 去掉".0"
 */
inline fun Double.formatDouble(): String {
    // Only a trailing ".0" is cut: 3.0 gives "3", while 3.5 stays "3.5".
    var result = "" + this
    if (result.endsWith(".0")) {
        result = result.substring(0, result.indexOf(".0"))
    }
    return result
}

/**
 * 数字格式化(不足1万就显示1万以下的数；不足1亿就显示“XX.X万”；达到1亿显示“XX.X亿”)
 */
fun Double.formatCount(): String {
    // Thresholds use four-digit Chinese grouping, 1_0000_0000 and 1_0000. Values are rounded to
    // one decimal in the default locale, e.g. 123456.0 gives "12.3万" and 250000000.0 gives "2.5亿".
    // Below 10000 the value is truncated, so 9999.9 gives "9999".
    when {
        this >= 1_0000_0000 -> {
            return "${String.format(Locale.getDefault(), "%.1f", this / 1_0000_0000)}亿"
        }

        this >= 1_0000 -> {
            return "${String.format(Locale.getDefault(), "%.1f", this / 1_0000)}万"
        }

        else -> {
            return "${this.toLong()}"
        }
    }
}
