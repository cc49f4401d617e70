/*
 * Callback that receives a list of music items when it changes.
 */
package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import java.util.List;

public interface PlaylistListener {

    void onListChanged(List<MusicItem<?>> items);
}
