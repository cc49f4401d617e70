/*
 * Entity type/id pairs and their JSON request-parameter encoding.
 */
package dalsanex.ixrovik.elder.model

import org.json.JSONArray

data class EntitiesIds(val entityType: Int = 0, val entityId: Long = 0L)

fun List<EntitiesIds>.getIdsRequestParam(): String {
    if(isEmpty()) {
        return ""
    }

    val array = JSONArray()
    forEach {
        // Type 3 with id 42 gives "3_42", so that list encodes as ["3_42"].
        array.put("${it.entityType}_${it.entityId}")
    }
    return array.toString()
}
