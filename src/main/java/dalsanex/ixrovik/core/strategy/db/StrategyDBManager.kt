/*
 * Lazily builds one shared Room database, allowing main-thread queries and wiping data when
 * migrations are missing.
 */
package dalsanex.ixrovik.core.strategy.db

import android.content.Context
import androidx.room.Room

object StrategyDBManager {
    /** 数据库对象 */
    private val database by lazy { buildDatabase(appContext!!) }

    private var appContext: Context? = null

    private fun buildDatabase(context: Context): StrategyDatabase {
        // 构建数据库
        return Room.databaseBuilder(
            context.applicationContext,
            StrategyDatabase::class.java, "strategy_download.db"
        ).allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
    }

    fun getDatabase(context: Context): StrategyDatabase {
        // Stored before database is read so the lazy builder's non-null assertion holds; later
        // contexts never rebuild it.
        appContext = context.applicationContext
        return database
    }
}
