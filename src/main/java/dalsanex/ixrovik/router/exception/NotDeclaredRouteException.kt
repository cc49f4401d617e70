/*
 * Thrown when a route pattern cannot be resolved; the message names the pattern and the class.
 */
package dalsanex.ixrovik.router.exception

class NotDeclaredRouteException(pattern: String?, clazz: String?) : RuntimeException(
    java.lang.String.format(
        "%s pattern 无法解析 %s, 路由是否声明?",
        pattern,
        clazz
    )
)
