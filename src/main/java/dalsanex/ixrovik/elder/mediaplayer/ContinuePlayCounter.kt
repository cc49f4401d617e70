/*
 * Keeps a persistent count of chapters played in a row in a private SharedPreferences file, so the
 * count survives restarts. increase adds one, reset sets it to zero, and isLimitReached compares
 * it against 50.
 */
package dalsanex.ixrovik.elder.mediaplayer

import android.content.Context
import dalsanex.ixrovik.elder.MainApplication

object ContinuePlayCounter {
    fun reset() {
        val sp = MainApplication.application.getSharedPreferences("continue_play_chapters_config", Context.MODE_PRIVATE)
        sp.edit().putInt("play_chapter_count", 0).apply()
    }

    /**
     * Counts one more chapter in the row.
     */
    fun increase() {
        val sp = MainApplication.application.getSharedPreferences("continue_play_chapters_config", Context.MODE_PRIVATE)
        // Reads the stored value (0 if absent), adds one and writes it back asynchronously with
        // apply.
        sp.edit().putInt("play_chapter_count", sp.getInt("play_chapter_count", 0) + 1).apply()
    }

    fun isLimitReached(): Boolean {
        val sp = MainApplication.application.getSharedPreferences("continue_play_chapters_config", Context.MODE_PRIVATE)
        // 连续播放的集数上限
        val continuePlayChaptersLimit = 50

        // After 50 calls to increase, the stored count is 50, so this returns true until reset is
        // called.
        return sp.getInt("play_chapter_count", 0) >= continuePlayChaptersLimit
    }
}
