/*
 * Helpers that turn a request into cache flags, or into a CacheStrategy backed by a MiniDataCache2
 * keyed by the request's path and query.
 */
package app.datacache

import app.elder.account2.RemoteApi
import cache.CacheStrategy
import http.HttpClients
import java.util.TreeMap

fun RemoteApi.cacheFlags(enable:Boolean,force:Boolean):Int{
    if (!enable){
        return 0
    }

    return if (force){
        273
    }else{
        256
    }
}

fun RemoteApi.reverseCacheFlags(enable:Boolean,force:Boolean):Int{
    // Swapping and negating the inputs means force=true always yields 0, and force=false yields
    // 273 whatever enable is.
    return cacheFlags(enable = !force, force = !enable)
}

private fun requestPath(url: String,map: TreeMap<String,String>?):String{
    val request = HttpClients.get().url(url).params(map).build().getRequest()
    // A null or empty map keys by path alone, such as /a/b, and the host is never part of the key.
    var path = if (map.isNullOrEmpty()){
        request.url.encodedPath
    }else{
        val queryString = request.url.encodedQuery
        "${request.url.encodedPath}?$queryString"
    }

    return path
}

fun RemoteApi.buildRequest(
    requestType:Int,
    url: String,
    map: TreeMap<String,String>? = null
) = CacheStrategy(requestType, MiniDataCache2.create(requestPath(url,map)))
