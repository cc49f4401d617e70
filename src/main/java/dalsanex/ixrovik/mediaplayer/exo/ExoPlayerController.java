package dalsanex.ixrovik.mediaplayer.exo;

import android.app.Service;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.r_2;

import d6.e_2;
import d6.h_2;

import e6.w_2;

import h5.c_2;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import app.player.PlayerBinder;

import playercore.PlayerEnv;

import playerexo.PlayerEventListener;

import r5.d_2;
import r5.g_2;
import r5.i_2;

import app.util.StringUtils;

/**
 * Abstract base class that registers itself on the player and builds the media sources.
 */
public abstract class ExoPlayerController extends PlayerBinder implements r_2.b_2 {

    protected f_2 player;  // ExoPlayer 实例

    private Handler handler2;
    private PlayerEventListener mediaSessionConnector;

    public ExoPlayerController(Service service, f_2 player, PlayerEventListener mediaSessionConnector) {
        super(service);
        this.player = player;
        this.handler2 = new Handler();
        this.mediaSessionConnector = mediaSessionConnector;
        // This registers "this" before any subclass constructor body has run.
        player.k(this);

        // This runs on every construction, replacing the process-wide default HttpsURLConnection
        // socket factory each time.
        installTrustManager();
    }

    /**
     * 安装默认的https证书校验，并记录校验日志
     */
    private static void installTrustManager() {
        SSLContext sc;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Takes the first trust manager from the default factory. A failed cast or lookup
            // lands in the catch below.
            final X509TrustManager systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            final TrustManager tm[] = {
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            // Each check is logged and then delegated. Exceptions from the system
                            // trust manager propagate unchanged.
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
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造带传输监听的DataSource.Factory
     */
    private e_2.a_2 createTrackingFactory(Uri uri) {
        return createDataSourceFactory(uri, true);
    }

    /**
     * 构造MediaSource
     */
    protected i_2 createMediaSources(Uri[] uris) {
        // An empty array still gets wrapped in d_2. Only a single source is returned unwrapped.
        i_2[] sources = new i_2[uris.length];
        for (int i = 0; i < uris.length; i++) {
            sources[i] = createMediaSource(uris[i], null);
        }
        return sources.length == 1 ? sources[0] : new d_2(sources);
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
    protected e_2.a_2 createDataSourceFactory(Uri uri, boolean addListener) {
        // The listener is either the static one from MediaPlayerService or null, and the same
        // value goes to both factories.
        h_2 listener = addListener ? MediaPlayerService.transferListener : null;
        return new d6.i_2(PlayerEnv.getInstance().getContext(), listener, createHttpDataSourceFactory(uri, listener));
    }

    protected i_2 createMediaSource(Uri uri, String overrideExtension) {
        String lastPathSegment = uri.getLastPathSegment();
        // A non-empty overrideExtension replaces the path segment: "mp3" is passed as ".mp3". A
        // null last segment skips the lookup and takes type 3.
        int type = lastPathSegment == null ? 3 : w_2.w(StringUtils.isNotEmpty(overrideExtension) ? "." + overrideExtension : lastPathSegment);
        e_2.a_2 trackingFactory = createTrackingFactory(uri);
        switch (type) {
            // 只支持类型 3 的普通媒体
            case 3:
                // 1 * 1024 * 1024 = 1048576.
                return new g_2(uri, trackingFactory, new c_2(), 0, handler2, mediaSessionConnector, null, 1 * 1024 * 1024);
            default:
                // Any other type throws instead of falling back.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * 创建 HttpDataSourceFactory
     *
     * @param uri        资源地址
     * @param listener   传输监听
     */
    protected e_2.a_2 createHttpDataSourceFactory(Uri uri, h_2 listener) {
        // A new client is built on each call, with 8-second read and connect timeouts.
        OkHttpClient.Builder httpClient = new g5.a_2().b()
                .newBuilder();
        httpClient.readTimeout(8, TimeUnit.SECONDS);
        httpClient.connectTimeout(8, TimeUnit.SECONDS);

        return new g5.c_2(httpClient.build(), PlayerEnv.getInstance().getUserAgent(), listener);
    }
}
