/*
 * Static helpers for strings, files, image loading and view state, exposed to Java through
 * @JvmStatic. Most wrap a single platform or Glide call. compressBitmap and bindEnableState carry
 * the real logic.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 图片、文件和控件状态的常用工具
 */
object ImageUtils {

    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = str.isNullOrEmpty()

    /**
     * TextUtils.isDigitsOnly returns true for an empty sequence.
     */
    @JvmStatic
    fun isDigits(str: CharSequence): Boolean = TextUtils.isDigitsOnly(str)

    /**
     * 当前时间所在的时间段序号，同一时间段内返回相同的值
     */
    @JvmStatic
    fun getTimeVersion(period: Long): Long = System.currentTimeMillis() / period

    /**
     * Bytes usable by this app on the volume holding dir; 0 when the path names no partition.
     */
    @JvmStatic
    fun getFreeSpace(dir: File): Long = dir.usableSpace

    /**
     * 删除文件，目录连同其内容一起删除
     */
    @JvmStatic
    fun deleteFile(file: File?): Boolean = file?.deleteRecursively() ?: false

    /**
     * 列表滑动时暂停图片加载，停下后恢复
     */
    @JvmStatic
    fun updateImageLoading(context: Context, enabled: Boolean, recyclerView: RecyclerView) {
        // Paused requests stay with Glide's request manager for the context and restart on
        // resumeRequests.
        if (enabled) Glide.with(context).resumeRequests() else Glide.with(context).pauseRequests()
    }

    @JvmStatic
    fun setBitmap(imageView: ImageView, bitmap: Bitmap?) {
        // A null bitmap clears the image.
        imageView.setImageBitmap(bitmap)
    }

    @JvmStatic
    fun setChecked(context: Context, checked: Boolean, button: CompoundButton) {
        button.isChecked = checked
    }

    /**
     * 两个输入框都有内容时按钮才可点，监听第一个输入框
     */
    @JvmStatic
    fun bindEnableState(button: View, input: EditText, other: EditText) {
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Reads other's text at each change of input; e.g. input "a" with other empty
                // leaves the button disabled.
                button.isEnabled = !s.isNullOrEmpty() && !other.text.isNullOrEmpty()
            }
        })
    }

    @JvmStatic
    fun bindEnableWithText(button: View, input: EditText) {
        // Passing input as both fields enables the button exactly when input is non-empty.
        bindEnableState(button, input, input)
    }

    @JvmStatic
    fun readBitmap(context: Context, uri: Uri?): Bitmap? {
        if (uri == null) return null
        return try {
            // A null stream yields null; use closes the stream after decoding, and decodeStream
            // returns null for data it cannot decode.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            // Any failure to open or read, such as a missing file or denied permission, yields
            // null instead of throwing.
            null
        }
    }

    /**
     * 压缩到不超过 maxKb 千字节后写入 path
     */
    @JvmStatic
    fun compressBitmap(bitmap: Bitmap, maxKb: Int, path: String): Uri {
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        // Steps quality down by 10 while the size in whole KB exceeds maxKb, stopping at 10. For
        // example, with maxKb 50, 80 KB at quality 100 and 45 KB at quality 90 stops at 90.
        // size/1024 truncates, so up to 1023 bytes over maxKb still passes, and quality 10 can
        // leave the result larger.
        while (out.size() / 1024 > maxKb && quality > 10) {
            // Discards the previous attempt so each pass measures one encoding only.
            out.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        val file = File(path)
        // Creates missing parent directories; FileOutputStream then overwrites any existing file.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { it.write(out.toByteArray()) }
        return Uri.fromFile(file)
    }
}
