/*
 * Reports chapter playback failures and progress to the server. onPlayError collects error details
 * on the calling thread, resolves the stream host to an IP on an RxJava io thread, fills a
 * key-sorted TreeMap and posts it through RemoteApi.postSilently. onPlayProgress either sends
 * progress at once or flags the book for later sync through RecentListenSync. It then adds the
 * current position to the listening total stored in the local database.
 */
package dalsanex.ixrovik.elder.mediaplayer;

import android.util.Log;

import playback.dns.PlayUrlResolver;
import base.AppContext;
import dalsanex.ixrovik.elder.db.AppDataBaseManager;
import dalsanex.ixrovik.elder.db.entities.SyncRecentListen;
import dalsanex.ixrovik.elder.model.ResourceChapterItem;
import dalsanex.ixrovik.elder.utils.NetworkUtils;
import dalsanex.ixrovik.elder.utils.RecentListenSync;
import dalsanex.ixrovik.mediaplayer.base.MusicItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import app.elder.account2.RemoteApi;
import app.util.ValidationUtils;
import app.playerapi.PlayStatListener;

import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.TreeMap;

/**
 * 播放信息上报
 */
public class PlayStatReporter implements PlayStatListener {

    /**
     * Does nothing with the resolved URL or its lookup time.
     */
    @Override
    public void onPlayUrlReady(MusicItem<?> musicItem, String playUrl, long playCostTime) {
    }

    // 上报播放错误信息
    @Override
    public void onPlayError(MusicItem<?> musicItem, Exception e) {
        // Only chapter-backed items are reported; a null item, null data or any other data class
        // returns with no side effects.
        if (musicItem == null ||
                musicItem.getData() == null ||
                !(musicItem.getData() instanceof ResourceChapterItem)) {
            return;
        }

        TreeMap<String, String> infos = new TreeMap<>();
        String playUrl = musicItem.getPlayUrl() != null ? musicItem.getPlayUrl() : "";

        ResourceChapterItem chapter = (ResourceChapterItem)musicItem.getData();

        // The report carries the resolver's actual URL, and the host taken from it is looked up
        // later when the data type is 1.
        PlayUrlResolver playUrlResolver = PlayUrlResolver.INSTANCE;
        String actualPlayUrl = playUrlResolver.getActualPlayUrl(musicItem);
        String host = playUrlResolver.resolveDnsUrl(actualPlayUrl);
        // httpStatus stays 0 unless the direct cause is an InvalidResponseCodeException. It is
        // copied into the effectively final finalHttpStatus so the anonymous consumer can capture
        // it.
        int httpStatus = 0;
        if (e != null && e.getCause() != null && (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException)) {
            httpStatus = ((HttpDataSource.InvalidResponseCodeException)e.getCause()).responseCode;
        }
        // A 404 response gives errorCode 404 and httpStatus 404, while a socket timeout two causes
        // deep gives errorCode 3998 and httpStatus 0.
        int errorCode = parseErrorCode(e);
        int finalHttpStatus = httpStatus;

        // The lookup runs on Schedulers.io() because InetAddress.getByName can block on the
        // network, which Android does not allow on the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                if (!emitter.isDisposed()) {
                    // 播放类型为 1 时，解析域名对应的 IP
                    String domainIp = "";
                    // For any other data type, domainIp stays the empty string.
                    if (musicItem.getDataType() == 1) {
                        // A literal IP is used as it is; a failed name lookup falls back to the
                        // empty string rather than erroring the stream.
                        if (ValidationUtils.isIpAddress(host)) {
                            domainIp = host;
                        } else {
                            try {
                                domainIp = InetAddress.getByName(host).getHostAddress();
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                                domainIp = "";
                            }
                        }
                    }

                    emitter.onNext(domainIp);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String domainIp) {
                // Data type 2 is sent as playType "1" and every other type as "2"; the same test
                // stores actualPlayUrl under "filePath" or "url".
                infos.put("playType", musicItem.getDataType() == 2 ? "1" : "2");
                infos.put("logType", "0");
                // A parentType of 0 is sent as entity type "1"; any other value is sent as is, so
                // parentType 2 gives "2".
                infos.put("entityType", chapter.parentType != 0 ? String.valueOf(chapter.parentType) : "1");
                infos.put("entityId", String.valueOf(chapter.parentId));
                infos.put("resId", String.valueOf(chapter.chapterId));
                infos.put(musicItem.getDataType() == 2 ? "filePath"  : "url", actualPlayUrl);
                infos.put("fileSize", String.valueOf(chapter.fileSize));
                infos.put("fileSeconds", String.valueOf(musicItem.getTotalTime()));
                infos.put("errorCode", String.valueOf(errorCode));
                infos.put("errorMsg", Log.getStackTraceString(e));
                infos.put("domainip", domainIp != null ? domainIp : "");
                infos.put("httpStatus", String.valueOf(finalHttpStatus));
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String domainIp) {
                // doOnNext runs before this consumer for each emission, so infos is fully filled
                // when it is posted.
                RemoteApi.INSTANCE.postSilently(infos);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Errors in the chain are only printed, and nothing is posted.
                throwable.printStackTrace();
            }
        });
    }

    // 上报播放进度
    @Override
    public void onPlayProgress(MusicItem<?> musicItem, long currentTime, long totalTime, String playUrl) {
        if (musicItem == null) {
            return;
        }

        ResourceChapterItem chapter = (ResourceChapterItem)musicItem.getData();

        // parentType 2 gives playType 1 and record type 2; parentType 0 gives playType 0 and
        // record type 4; any other value gives playType 0 and record type 2.
        int playType = chapter.parentType == 2 ? 1 : 0;
        int type = chapter.parentType == 0 ? 4 : 2;

        // 播放类型 1，或有网络时的播放类型 2，直接上报进度
        if (1 == musicItem.getDataType() ||
                (NetworkUtils.isNetworkAvailable(AppContext.getContext()) && 2 == musicItem.getDataType())) {
            // Data type 1 reports at once regardless of network, and data type 2 only when a
            // network is available; any other case marks the book with update type 0 for
            // RecentListenSync.
            RemoteApi.reportPlayProgress(chapter.chapterId, playType, currentTime, totalTime, playUrl);
        } else {
            // 标记需要同步进度
            RecentListenSync.INSTANCE.markUpdateType(chapter.parentId, chapter.parentType, 0);
        }

        // 记录播放时长
        SyncRecentListen syncRecentListen = AppDataBaseManager.INSTANCE.getDatabase().syncRecentListenDao().findByEntityAndType(chapter.parentId, type);
        // With no stored record the total starts at 0; a stored 120000 plus a currentTime of 30000
        // saves 150000.
        long totalSelfPlayTime = syncRecentListen != null ? syncRecentListen.getPlayCountTime() : 0;
        totalSelfPlayTime += currentTime;
        RecentListenSync.INSTANCE.updatePlayCountTime(chapter.parentId, type, totalSelfPlayTime);
    }

    /**
     * Maps the exception's cause chain to a code: the HTTP response code when the direct cause is
     * InvalidResponseCodeException, 3001 for UnrecognizedInputFormatException, and 3998 when the
     * cause's cause is a SocketTimeoutException.
     */
    private int parseErrorCode(Exception e) {
        try {
            if (e != null && e.getCause() != null && e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                return ((HttpDataSource.InvalidResponseCodeException)e.getCause()).responseCode;
            } else if (e != null && e.getCause() instanceof UnrecognizedInputFormatException) {
                return 3001;
            } else if (e != null && e.getCause().getCause() != null &&
                    e.getCause().getCause() instanceof SocketTimeoutException) {
                return 3998;
            }
        } catch (Exception e2) {
        }

        // The fallback for a null exception, an unmatched chain, or any exception thrown while
        // walking the chain, which the empty catch absorbs.
        return 3999;
    }
}
