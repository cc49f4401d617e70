package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

/**
 * One step of the chain that an item passes before it plays.
 */
public interface Interceptor2 {

    <T> void intercept(MusicItem<T> musicItem, PlayCallback callback);
}
