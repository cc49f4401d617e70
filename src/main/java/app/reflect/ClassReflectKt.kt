package app.reflect

import kotlin.reflect.KClass

fun <T : Any>KClass<T>.toJavaClass(): Class<T> {
    return this.java
}

/**
 * Maps a primitive class such as int to its boxed wrapper. Non-primitive classes return unchanged,
 * and unmatched primitive names fall through as they are.
 */
fun <T : Any>KClass<T>.toWrapperClass(): Class<T> {
    var javaClass : Class<*> = this.java
    if(!javaClass.isPrimitive) {
        return javaClass as Class<T>
    }

    javaClass = when (javaClass.name) {
        "int" -> java.lang.Integer::class.java
        "float" -> java.lang.Float::class.java
        "double" -> java.lang.Double::class.java
        "long" -> java.lang.Long::class.java
        "boolean" -> java.lang.Boolean::class.java
        "short" -> java.lang.Short::class.java
        "byte" -> java.lang.Byte::class.java
        "char" -> java.lang.Character::class.java
        "void" -> java.lang.Void::class.java
        else -> javaClass
    }

    return javaClass as Class<T>
}


fun <T : Any> Class<T>.toKClass(): KClass<T> {
    return this.kotlin
}
