package dalsanex.ixrovik.elder;

import android.app.Application;

import app.playerconfig.PlayerEnv;
import base.AppContext;
import dalsanex.ixrovik.elder.mediaplayer.AutoNextSetting;
import dalsanex.ixrovik.elder.mediaplayer.ChapterPageLoader;
import dalsanex.ixrovik.elder.mediaplayer.LocalPathInterceptor;
import dalsanex.ixrovik.elder.mediaplayer.MediaSessionProvider;
import dalsanex.ixrovik.elder.mediaplayer.ContinuePlayInterceptor;
import dalsanex.ixrovik.elder.mediaplayer.MediaNotificationProvider;
import dalsanex.ixrovik.elder.mediaplayer.NetworkCheckInterceptor;
import dalsanex.ixrovik.elder.mediaplayer.NetworkStateChangedReceiver;
import dalsanex.ixrovik.elder.mediaplayer.PlayPermissionChecker;
import dalsanex.ixrovik.elder.mediaplayer.PlayListPersister;
import dalsanex.ixrovik.elder.mediaplayer.PlayProgressRecorder;
import dalsanex.ixrovik.elder.mediaplayer.PlayQueueInitializer;
import dalsanex.ixrovik.elder.mediaplayer.PlayStatReporter;
import dalsanex.ixrovik.elder.mediaplayer.SleepModeInterceptor;
import dalsanex.ixrovik.elder.mediaplayer.SleepModeReceiver;
import dalsanex.ixrovik.elder.mediaplayer.SleepModeTrackListener;
import dalsanex.ixrovik.mediaplayer.base.PhoneStateReceiver;
import ixrovik.dalsanex.mediasupport.MediaForegroundNotifier;
import ixrovik.dalsanex.mediasupport.MediaSessionManager;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The application: keeps the one instance that the app reads in its several forms and wires the
 * parts that nothing else starts.
 */
public class MainApplication extends Application {

    public static MainApplication application;
    public static MainApplication instance;
    public static MainApplication mApplication;

    /** The running batch-download subscription (ChapterListViewModel sets it, the downloading list ends it). */
    public Disposable disposable;

    public static MainApplication getApplication() {
        return application;
    }

    public static MainApplication getInstance() {
        return application;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        instance = this;
        mApplication = this;
        AppContext.init(this);
        // chains that subscribe without an error consumer must not crash the app
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
        // the font size chosen in the settings applies from the start
        dalsanex.ixrovik.core.font.FontSizeManager.getInstance().load();
        // ActivityThread's handler gets the hook that swallows its forced-crash message
        dalsanex.ixrovik.elder.utils.ActivityThreadHooker.INSTANCE.install();

        // HTTP layer and start-up services: device info, request parameters and tokens,
        // the account-error interceptors and their receiver
        deviceid.DeviceInfoManager.getInstance().setContext(this);
        core.AppComponents.getInstance().init(this, new app.elder.user.ElderParamProvider(), new app.account.UserAutoRegister());
        new app.network.interceptors.InterceptorRegistry.Builder()
                .register(405, new app.network.interceptors.AccountError405Interceptor())
                .register(481, new app.network.interceptors.Retry481Interceptor())
                .register(482, new app.network.interceptors.Retry482Interceptor())
                .register(483, new app.network.interceptors.AccountError483Interceptor());
        core.AppComponents.getInstance().getBroadcaster().registerReceiver(new dalsanex.ixrovik.elder.common.AccountErrorReceiver(),
                new android.content.IntentFilter(getPackageName() + ".action.account_error"));
        dalsanex.ixrovik.elder.utils.ServerTimeManager.INSTANCE.registerReceivers(this);

        // Downloads: the hooks of DownloadManager2 (user agent, notifications, encrypted
        // file names, URL refresh through the entityPath service, the current user) and the DNS
        // retry of failed transfers, which also uploads the failure reports; the day's first start
        // gives the daily download quota back.
        download.DownloadManager2.getInstance(this).setCallbacks(new download.DownloadPathProvider(),
                new download.DownloadRetryHandler());
        dalsanex.ixrovik.elder.utils.DownloadTools.INSTANCE.resetDailyQuota();

        // Player: its configuration (interceptors in chain order, listeners, receivers that the
        // player service registers while it runs) and the notification's provider.
        PlayerEnv.getInstance()
                .setApplication(this)
                .setPackagePrefix(getPackageName())
                .setPlayMode(2)
                .addInterceptor(new LocalPathInterceptor())
                .addInterceptor(new NetworkCheckInterceptor())
                .addInterceptor(new PlayPermissionChecker())
                .addInterceptor(new ContinuePlayInterceptor())
                .addInterceptor(new SleepModeInterceptor())
                .setHistoryStore(new SleepModeTrackListener())
                .setPlaylistListener(new PlayListPersister())
                .setProgressListener(new PlayProgressRecorder())
                .setSessionListener(new PlayQueueInitializer())
                .setPlayStatListener(new PlayStatReporter())
                .setPlaylistLoader(new ChapterPageLoader())
                .setAutoNextProvider(new AutoNextSetting())
                .addReceiver(new PhoneStateReceiver(), PhoneStateReceiver.createFilter())
                .addReceiver(new SleepModeReceiver(), SleepModeReceiver.Companion.createFilter())
                .addReceiver(new NetworkStateChangedReceiver(), NetworkStateChangedReceiver.Companion.createIntentFilter());
        MediaSessionManager.INSTANCE.setProvider(new MediaSessionProvider());
        MediaForegroundNotifier.Companion.registerProvider(new MediaNotificationProvider());
    }
}
