/*
 * Bridges the app's player to a media session and media library. It reports itself always active
 * and hands out one lazily created callback as both playback controller and transport controls. It
 * names the media button receiver and the player activity, and releases the shared player on
 * release. Metadata comes from the chapter held by the player's current queue item:
 * putChapterMetadata fills the standard keys, looking up the narrator in the stored resource
 * detail, and putDefaultMetadata writes blank values when no chapter is found. fillMetadata adds
 * album art from the image cache, while getDescription2 builds a description the same way but
 * without art.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.app.Activity
import android.content.ComponentName
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.MediaMetadataCompat.Builder
import android.support.v4.media.RatingCompat
import dalsanex.ixrovik.elder.MainApplication
import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.elder.model.ResourceChapterItem
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.utils.parseBookDetail
import app.playerconfig.PlayerHolder
import ixrovik.dalsanex.mediasupport.session.MediaSessionHost
import ixrovik.dalsanex.mediasupport.session.PlaybackController
import ixrovik.dalsanex.mediasupport.session.TransportControls
import ixrovik.dalsanex.mediasupportexo.MediaLibraryProvider

class MediaSessionProvider : MediaSessionHost, MediaLibraryProvider {
    /**
     * One instance serves both getPlaybackController and getResourceIds, so any state kept by the
     * callback is shared by both roles.
     */
    private val playerControllerCallback by lazy { MediaSessionPlayerControllerCallback() }

    override fun isActive() = true

    override fun getSupportedIds(): Array<String> = MediaLibraryProvider.Defaults.getDefaultIds(this)

    override fun getPlaybackController(): PlaybackController {
        return playerControllerCallback
    }

    override fun release() {
        // Releases the process-wide player held by PlayerHolder, passing the application context
        // and null as the second argument.
        PlayerHolder.getInstance().release(
            MainApplication.getApplication(),
            null
        )
    }

    override fun getResourceIds(): TransportControls {
        return playerControllerCallback
    }

    override fun getComponentName(): ComponentName {
        // Media button events are routed to MediaButtonReceiver in this app's own package.
        return ComponentName(
            MainApplication.getApplication().packageName,
            MediaButtonReceiver::class.java.name
        )
    }

    override fun getSessionActivity(): Class<out Activity> {
        return MediaPlayerActivity::class.java
    }

    override fun getDescription2(id: Int): MediaDescriptionCompat {
        // Tries the playing chapter first, and the chain ends at a fresh builder with blank
        // defaults, so a description is always returned even when nothing is playing.
        val builder = buildCurrentMetadata()
            ?: buildFallbackMetadata()
            ?: putDefaultMetadata(MediaMetadataCompat.Builder())
        return builder.build().description
    }

    /**
     * Writes into the caller's builder rather than a new one. A cached bitmap is attached right
     * away. On a cache miss with loadImage true, the cover load is only started and no art is put
     * into this builder.
     */
    override fun fillMetadata(builder: Builder, loadImage: Boolean) {
        val chapter = getCurrentChapter() ?: getFallbackChapter()
        if (chapter != null) {
            putChapterMetadata(chapter, builder)
            // A null or empty cover skips the image lookup entirely and leaves album art unset.
            if (!chapter.cover.isNullOrEmpty()) {
                val cachedBitmap = MediaDisplayImageManager.loadBitmap(chapter.cover)
                if (cachedBitmap != null) {
                    builder.putBitmap(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        cachedBitmap
                    )
                } else if (loadImage) {
                    // 缓存中没有图片时加载封面
                    MediaDisplayImageManager.loadImage(chapter.cover)
                }
            }
        } else {
            putDefaultMetadata(builder)
        }
    }

    // ========== 私有方法 ==========

    private fun buildCurrentMetadata(): Builder? {
        // Returns null when there is no controller, no current item, or the item's data is not a
        // ResourceChapterItem.
        val chapter = getCurrentChapter() ?: return null
        return putChapterMetadata(chapter, MediaMetadataCompat.Builder())?.apply {
            val playerController = PlayerHolder.getInstance().getController()
            val queueItem = playerController?.currentItem
            // Replaces the duration written by putChapterMetadata with the queue item's totalTime,
            // or 0 if there is none. For example, timeLength 300 first gives 300000, and then
            // totalTime overwrites it.
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, queueItem?.totalTime ?: 0L)
        }
    }

    private fun buildFallbackMetadata(): Builder? {
        return null
    }

    /**
     * 从当前播放器控制器获取正在播放的 ResourceChapterItem。
     */
    private fun getCurrentChapter(): ResourceChapterItem? {
        val playerController = PlayerHolder.getInstance().getController()
        val queueItem = playerController?.currentItem
        return queueItem?.data as? ResourceChapterItem
    }

    private fun getFallbackChapter(): ResourceChapterItem? {
        return null
    }

    private fun putChapterMetadata(chapter: ResourceChapterItem, builder: Builder): Builder {
        // The narrator comes from the resource detail cached in the local database for the
        // chapter's parent; with no cached row or no announcer, the artist is an empty string.
        val cachedDetail = AppDataBaseManager.getDatabase().resourceDetailDao().findByEntity(
            chapter.parentType,
            chapter.parentId
        )
        val resourceDetail = cachedDetail?.parseBookDetail()
        val authorName = resourceDetail?.announcer ?: ""

        // The media id is the chapter id as text. The duration is timeLength times 1000, so 125
        // becomes 125000.
        return builder
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, chapter.chapterId.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, chapter.chapterName)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, authorName)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, chapter.parentName)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, "")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, chapter.timeLength * 1000L)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, chapter.cover)
    }

    /**
     * Unlike putChapterMetadata, this also sets an unrated heart rating as the user rating.
     */
    private fun putDefaultMetadata(builder: Builder): Builder {
        return builder
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "")
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, "")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, "")
            .putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, RatingCompat.newHeartRating(false))
    }
}
