package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.elder.db.AppDataBaseManager
import dalsanex.ixrovik.mediaplayer.base.MusicItem
import entity.AuxiliaryCacheEntity
import app.playerapi.PlaylistListener

/**
 * 外层播放列表数据本地持久化
 */
class PlayListPersister : PlaylistListener {
    /**
     * Builds one row per item from its type, play URL and data string. The stored list is then
     * replaced, so only the latest playlist remains, in the same order.
     */
    private fun saveToDatabase(musicItems: List<MusicItem<*>>, emitter: c8.o_2<Any>) {
        val gson = p9.a_2()
        val list = mutableListOf<AuxiliaryCacheEntity>()
        musicItems.forEach {
            val json = gson.c(it.data)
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
        c8.n_2.h<Any> { emitter ->
            saveToDatabase(
                list, emitter
            )
        }.R(
            l8.a_2.c()
        ).L()
    }
}
