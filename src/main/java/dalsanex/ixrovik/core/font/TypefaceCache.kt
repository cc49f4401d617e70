/*
 * Caches typefaces by key through weak references, so an entry can be collected once nothing else
 * holds it. Both methods lock the object.
 */
package dalsanex.ixrovik.core.font

import android.graphics.Typeface
import java.lang.ref.WeakReference

object TypefaceCache {

    private val typefaces = LinkedHashMap<String, WeakReference<Typeface>>()

    @Synchronized
    fun getTypeface(key: String): Typeface? {
        val ref = typefaces[key]
        // Removes the key when the entry is absent or already cleared, and returns null.
        return ref?.get().apply {
            if (this == null) {
                typefaces.remove(key)
            }
        }
    }

    @Synchronized
    fun putTypeface(key: String, typeface: Typeface) {
        typefaces.remove(key)
        typefaces[key] = WeakReference(typeface)
    }
}
