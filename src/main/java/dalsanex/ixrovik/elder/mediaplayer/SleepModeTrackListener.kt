/*
 * Tells sleep mode that another section was played each time the player records a track. clear
 * does nothing.
 */
package dalsanex.ixrovik.elder.mediaplayer

import dalsanex.ixrovik.mediaplayer.base.MusicItem
import app.playerapi.HistoryStore

class SleepModeTrackListener : HistoryStore {
    override fun record(currentMusicItem: MusicItem<*>) {
        SleepModePlayHelp.onSectionPlayed()
    }

    override fun clear() {

    }
}
