/*
 * Holds one lazily built Room database for the whole app and returns it from getDatabase.
 */
package dalsanex.ixrovik.elder.db

import android.content.Context
import androidx.room.Room
import dalsanex.ixrovik.elder.MainApplication

object AppDataBaseManager {

    /**
     * Built on first access under a lock, so concurrent first callers share one instance.
     */
    private val mDatabase: AppDataBase by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        return@lazy buildDatabase(MainApplication.getApplication())
    }

    /**
     * 创建数据库
     */
    private fun buildDatabase(context: Context): AppDataBase {
        // Queries may run on the main thread, and a missing migration drops and recreates the
        // tables, losing stored rows.
        return Room.databaseBuilder(context.applicationContext,
                AppDataBase::class.java, "ixrovik_app.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build()
    }

    @JvmStatic
    fun getDatabase(): AppDataBase = mDatabase
}
