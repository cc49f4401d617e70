/*
 * Forwards static and instance field reads and one field write to ReflectUtils unchanged.
 * getStaticField is getField called without a target object.
 */
package dalsanex.ixrovik.elder.utils

/**
 * 反射读写字段，以 ActivityThreadHooker 调用的名字，交给 [ReflectUtils] 完成
 */
object ReflectionHelper {

    fun getStaticField(clzName: String, fieldName: String): Any? = ReflectUtils.getField(clzName, fieldName)

    fun getField(clzName: String, fieldName: String, obj: Any?): Any? = ReflectUtils.getField(clzName, fieldName, obj)

    fun setField(clz: Class<*>, fieldName: String, obj: Any?, value: Any?) = ReflectUtils.writeField(clz, fieldName, obj, value)
}
