/*
 * Serializable holder of an optional list of Long values, null by default.
 */
package dalsanex.ixrovik.elder.model

import java.io.Serializable

data class RadioListModel(val entityList:List<Long>? = null): Serializable{

    override fun toString(): String {
        return "RadioListModel(entityList=$entityList)"
    }
}
