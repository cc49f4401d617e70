/*
 * Saves the in-memory play list to the local play queue table each time the player reports a
 * change. onListChanged hands the list to saveToDatabase, which turns each item into a cache row
 * of type, play URL and JSON data, then replaces all stored rows; exceptions from the delete or
 * insert are caught and dropped.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import entity.AuxiliaryCacheEntity
import app.playerapi.PlaylistListener
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

/**
 * 外层播放列表数据本地持久化
 */
class PlayListPersister : PlaylistListener {
    private fun saveToDatabase(musicItems: List<MusicItem<*>>, emitter: ObservableEmitter<Any>) {
        val gson = Gson()
        val list = mutableListOf<AuxiliaryCacheEntity>()
        musicItems.forEach {
            val json = gson.toJson(it.data)
            val element = AuxiliaryCacheEntity(it.dataType, it.playUrl, json)
            list.add(element)
        }

        val dao = AppDataBaseManager.getDatabase().playQueueDao()
        //清空之前保存的列表
        try {
            dao.deleteAll()
            dao.insertAll(list)
        } catch (e: Exception) {

        }
    }


    //保存内存中的播放列表数据到数据库(JSON格式保存)
    override fun onListChanged(list: List<MusicItem<*>>) {
        // Schedulers.single runs every save on one shared thread, so quick successive list changes
        // are written in the order they arrive.
        Observable.create<Any> { emitter ->
            saveToDatabase(
                list, emitter
            )
        }.subscribeOn(
            Schedulers.single()
        ).subscribe()
    }
}
