package app.playerapi;

import dalsanex.ixrovik.mediaplayer.base.MusicItem;

/**
 * The binder's entry into the interceptor chain.
 */
public interface PlayInterceptor {

    <T> void intercept(MusicItem<T> musicItem, PlayCallback callback);
}
