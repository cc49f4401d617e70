/*
 * Flattens two optional label lists into one adapter row list, where each non-null list becomes a
 * title row followed by one row per label.
 */
package dalsanex.ixrovik.elder.model

import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.R
import java.io.Serializable

data class StackRoomPageModel(
    val recommendLabelTypeList: List<ResourceLabelType>?,
    val labelTypeList: List<ResourceLabelType>?
) : Serializable {
    fun toAdapterDataList(): List<StackRoomModel>? {
        // Null only when both lists are null; an empty list still yields its title row.
        if (recommendLabelTypeList == null && labelTypeList == null) return null

        val list = mutableListOf<StackRoomModel>()

        recommendLabelTypeList?.let {
            val title = MainApplication.getApplication().getString(R.string.stack_room_radio_title)
            list.add(StackRoomModel(StackRoomType.Title, title, null))
            // Label rows reuse their section's title text, so two recommended labels and a null
            // classify list give Title, Radio, Radio.
            it.forEach { labelType ->
                list.add(StackRoomModel(StackRoomType.Radio, title, labelType))
            }
        }
        labelTypeList?.let {
            val title = MainApplication.getApplication().getString(R.string.stack_room_classify_title)
            list.add(StackRoomModel(StackRoomType.Title, title, null))
            it.forEach { labelType ->
                list.add(StackRoomModel(StackRoomType.Classify, title, labelType))
            }
        }
        return list
    }
}
