/*
 * Turns URIs into ExoPlayer media sources for a player that runs inside a service, and receives
 * that player's events as its listener. Construction stores the player, adds this object as a
 * listener and installs a process-wide HTTPS trust setup whose checks log and then defer to the
 * platform trust manager. createMediaSources maps each URI through createMediaSource, which infers
 * the content type, accepts only progressive media and reads through factories built by
 * createDataSourceFactory and createHttpDataSourceFactory. Those factories share the static
 * bandwidth meter of MediaPlayerService as their transfer listener, so download traffic feeds the
 * same meter the player is built with.
 */
package dalsanex.ixrovik.mediaplayer.exo;

import android.app.Service;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.player.PlayerBinder;

import app.playerconfig.PlayerEnv;

import playerexo.PlayerEventListener;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.util.StringUtils;

/**
 * Abstract, so subclasses supply the playback behaviour while this class holds the player and the
 * source-building helpers; because MediaPlayerService returns an instance from onBind, the type is
 * an IBinder through PlayerBinder.
 */
public abstract class ExoPlayerController extends PlayerBinder implements Player.EventListener {

    protected ExoPlayer player;  // ExoPlayer 实例

    private Handler handler2;
    private PlayerEventListener mediaSessionConnector;

    public ExoPlayerController(Service service, ExoPlayer player, PlayerEventListener mediaSessionConnector) {
        super(service);
        this.player = player;
        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread that has one, such as the service's main thread.
        this.handler2 = new Handler();
        this.mediaSessionConnector = mediaSessionConnector;
        // Adds this controller to the player's listeners so it gets Player.EventListener callbacks
        // from construction onward.
        player.addListener(this);

        // Runs on every construction and replaces the default HTTPS socket factory for the whole
        // process, not only for this player.
        installTrustManager();
    }

    /**
     * 安装默认的https证书校验，并记录校验日志
     */
    private static void installTrustManager() {
        SSLContext sc;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the platform's default trusted
            // certificates.
            factory.init((KeyStore) null);
            // The first manager returned is taken as the X509 one that every check below defers
            // to.
            final X509TrustManager systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            // The wrapper adds one log line per check and otherwise forwards each call unchanged,
            // so a chain the platform rejects still throws CertificateException.
            final TrustManager tm[] = {
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            Log.i("ExoPlayerController", "checkClientTrusted");
                            systemTrustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            Log.i("ExoPlayerController", "checkServerTrusted");
                            systemTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return systemTrustManager.getAcceptedIssuers();
                        }
                    }
            };
            sc = SSLContext.getInstance("TLS");
            sc.init(null, tm, new SecureRandom());
            // Every HttpsURLConnection created afterwards in the process uses sockets from this
            // context unless it is given its own factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // A failure is printed and swallowed, which leaves the previous default socket factory
            // in place and lets construction continue.
            e.printStackTrace();
        }
    }

    /**
     * 构造带传输监听的DataSource.Factory
     */
    private DataSource.Factory createTrackingFactory(Uri uri) {
        // Always asks for the transfer listener, so every source built by createMediaSource is
        // counted by the shared bandwidth meter.
        return createDataSourceFactory(uri, true);
    }

    /**
     * 构造MediaSource
     */
    protected MediaSource createMediaSources(Uri[] uris) {
        // Each URI gets its own source, built with no extension override, so its type comes from
        // the last path segment.
        MediaSource[] sources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            sources[i] = createMediaSource(uris[i], null);
        }
        // One URI yields its source directly; any other count, including zero, is wrapped in a
        // ConcatenatingMediaSource that plays the array in order.
        return sources.length == 1 ? sources[0] : new ConcatenatingMediaSource(sources);
    }

    @Override
    protected void release() {
        super.release();
    }

    /**
     * 创建DataSourceFactory
     *
     * @param addListener 是否添加传输监听
     */
    protected DataSource.Factory createDataSourceFactory(Uri uri, boolean addListener) {
        // With addListener false no listener reaches either factory, so reads are not reported to
        // the meter.
        DefaultBandwidthMeter listener = addListener ? MediaPlayerService.transferListener : null;
        // DefaultDataSourceFactory serves non-HTTP schemes itself and hands http and https reads
        // to the factory from createHttpDataSourceFactory.
        return new DefaultDataSourceFactory(PlayerEnv.getInstance().getContext(), listener, createHttpDataSourceFactory(uri, listener));
    }

    protected MediaSource createMediaSource(Uri uri, String overrideExtension) {
        String lastPathSegment = uri.getLastPathSegment();
        // A non-empty overrideExtension replaces the path segment: "mp3" is passed as ".mp3". A
        // null last segment skips the lookup and takes C.TYPE_OTHER.
        int type = lastPathSegment == null ? C.TYPE_OTHER : Util.inferContentType(StringUtils.isNotEmpty(overrideExtension) ? "." + overrideExtension : lastPathSegment);
        DataSource.Factory trackingFactory = createTrackingFactory(uri);
        // Util.inferContentType maps a name ending in .m3u8 to HLS and one such as song.mp3 to
        // C.TYPE_OTHER; any type other than C.TYPE_OTHER reaches the default branch.
        switch (type) {
            // 只支持普通媒体 (C.TYPE_OTHER)
            case C.TYPE_OTHER:
                // The error policy gets 0 as its minimum loadable retry count, and loading
                // rechecks whether to continue every 1 * 1024 * 1024 = 1,048,576 bytes read.
                return new ProgressiveMediaSource.Factory(trackingFactory, new DefaultExtractorsFactory()).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(0)).setContinueLoadingCheckIntervalBytes(1 * 1024 * 1024).createMediaSource(MediaItem.fromUri(uri));
            default:
                // Unsupported types fail here with an unchecked exception while the source is
                // being built, before anything is played.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * 创建 HttpDataSourceFactory
     *
     * @param uri        资源地址
     * @param listener   传输监听
     */
    protected DataSource.Factory createHttpDataSourceFactory(Uri uri, DefaultBandwidthMeter listener) {
        // A new factory is built on each call, with 8-second read and connect timeouts.
        return new DefaultHttpDataSource.Factory().setReadTimeoutMs(8000).setConnectTimeoutMs(8000)
                .setUserAgent(PlayerEnv.getInstance().getUserAgent()).setTransferListener(listener);
    }
}
