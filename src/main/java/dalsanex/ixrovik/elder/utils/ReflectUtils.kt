/*
 * Reads and writes fields by reflection, making each field accessible first. A null obj targets a
 * static field, and getDeclaredField searches only the named class, not its superclasses.
 */
package dalsanex.ixrovik.elder.utils

object ReflectUtils {

    private fun readField(clz: Class<*>, fieldName: String, obj: Any?): Any? {
        return clz.getDeclaredField(fieldName).run {
            isAccessible = true
            get(obj)
        }
    }

    fun getField(clzName: String, fieldName: String, obj: Any? = null): Any? {
        val clz = Class.forName(clzName)
        return readField(clz, fieldName, obj)
    }

    fun writeField(clz: Class<*>, fieldName: String, obj: Any?, value: Any?) {
        clz.getDeclaredField(fieldName).run {
            isAccessible = true
            set(obj, value)
        }
    }
}
