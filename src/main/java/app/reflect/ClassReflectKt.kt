/*
 * Converts between Kotlin KClass and Java Class; toWrapperClass maps a primitive Java class to its
 * boxed type.
 */
package app.reflect

import kotlin.reflect.KClass

fun <T : Any>KClass<T>.toJavaClass(): Class<T> {
    return this.java
}

fun <T : Any>KClass<T>.toWrapperClass(): Class<T> {
    var javaClass : Class<*> = this.java
    if(!javaClass.isPrimitive) {
        return javaClass as Class<T>
    }

    // Matches on the primitive's Java name; for example, Int::class gives int, which becomes
    // java.lang.Integer, and void becomes java.lang.Void.
    javaClass = when (javaClass.name) {
        "int" -> Int::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "void" -> Void::class.java
        else -> javaClass
    }

    return javaClass as Class<T>
}


fun <T : Any> Class<T>.toKClass(): KClass<T> {
    return this.kotlin
}
