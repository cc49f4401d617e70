/*
 * Helpers for the player's JSON play extras. An item gets the controller's extras only when it has
 * the same parent as the item now playing. Integer values are put in a way that lets no put
 * failure escape.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import org.json.JSONObject
import app.playerconfig.PlayerHolder

fun getExtrasForItem(musicItem: MusicItem<*>): JSONObject? {
    val controller = PlayerHolder.getInstance().getController() ?: return null
    val currentParentId = (controller.getCurrentItem()?.data as? ResourceChapterItem)?.parentId
    // Both parent ids must be non-null and equal, so two items without ResourceChapterItem data
    // never match.
    if (currentParentId != null && currentParentId == (musicItem.data as? ResourceChapterItem)?.parentId) {
        return controller.getPlayExtra()
    }
    return null
}

fun getExtrasJsonString(musicItem: MusicItem<*>): String? {
    return getExtrasForItem(musicItem)?.toString()
}

fun parseExtrasJson(extrasJson: String?): JSONObject? {
    return if (extrasJson.isNullOrEmpty()) null else try {
        JSONObject(extrasJson)
    } catch (e: Exception) {
        null
    }
}

fun getCurrentRadioExtras(): JSONObject? = PlayerHolder.getInstance().getController()?.getPlayExtra()

fun JSONObject.putIntExtra(key: String, value: Int): JSONObject {
    putExtraSafely(key, value)
    return this
}

private fun JSONObject.putExtraSafely(key: String, value: Any?) {
    try {
        put(key, value)
    } catch (e: Exception) {
    }
}
