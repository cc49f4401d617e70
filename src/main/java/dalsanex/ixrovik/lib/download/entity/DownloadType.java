/*
 * Each subclass builds a cold Observable over one TemporaryRecord. Byte counts from the record's
 * save methods become DownloadStatus values measured against the record's content length. After
 * the transfer completes, concatWith appends finished(), which renames the data file and stores
 * the final status in the DAO. The retry predicates accept only IOException, up to the record's
 * maxRetryCount.
 */
package dalsanex.ixrovik.lib.download.entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dalsanex.ixrovik.lib.download.function.DownloadTransferException;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 下载方式：整体下载、断点续传、分段下载、已下载。startDownload 按进度发出 DownloadStatus，
 * 传输结束（文件已改为最终文件名）时完成。
 */
public abstract class DownloadType {
    protected final TemporaryRecord record;

    protected DownloadType(TemporaryRecord record) {
        this.record = record;
    }

    public abstract Observable<DownloadStatus> startDownload();

    /**
     * Reports a running byte count against the record's current content length.
     */
    protected DownloadStatus status(long downloadSize) {
        return new DownloadStatus(downloadSize, record.getContentLength());
    }

    /**
     * Runs once after the upstream completes. A failed rename throws, and the stream ends with
     * that error before anything is stored.
     */
    protected DownloadStatus finished() throws IOException {
        record.finish();
        long length = record.finishedFile().length();
        DownloadStatus status = new DownloadStatus(true, length, length);
        record.getDao().updateDownloadStatus(record.getBean().getMissionId(), status);
        return status;
    }

    /**
     * A non-success response closes its error body and throws with the HTTP code.
     */
    private static Response<ResponseBody> checked(Response<ResponseBody> response) {
        if (!response.isSuccessful()) {
            if (response.errorBody() != null) {
                response.errorBody().close();
            }
            throw new DownloadTransferException(response.code());
        }
        return response;
    }

    /** 不支持断点：整体下载 */
    public static class NormalDownload extends DownloadType {
        public NormalDownload(TemporaryRecord record) {
            super(record);
        }

        @Override
        public Observable<DownloadStatus> startDownload() {
            // defer re-runs prepareNormal on each retry. That deletes the partial data, so each
            // attempt restarts from zero.
            return Observable.defer(() -> {
                record.prepareNormal();
                // A null range header asks for the whole file.
                return record.getDownloadApi().download(null, record.getUrl());
            })
                    .<Long>flatMap(response -> Observable.create(emitter -> record.saveNormal(checked(response), emitter)))
                    .retry(record.getMaxRetryCount(), e -> e instanceof IOException)
                    .map(this::status)
                    .concatWith(Observable.fromCallable(this::finished));
        }
    }

    /** 支持断点：从每段记下的位置继续 */
    public static class ContinueDownload extends DownloadType {
        public ContinueDownload(TemporaryRecord record) {
            super(record);
        }

        @Override
        public Observable<DownloadStatus> startDownload() {
            return Observable.defer(() -> {
                // Ranges are read at subscription time, so resumed segments start from what was
                // last saved.
                long[][] ranges = record.readRanges();
                long remaining = 0;
                List<Observable<Long>> parts = new ArrayList<>();
                for (int i = 0; i < ranges.length; i++) {
                    final int index = i;
                    final long start = ranges[i][0];
                    // This one-element array lets the lambdas advance the next start. Example:
                    // range 0-999 after 400 bytes are written retries with "bytes=400-999".
                    final long[] position = {start};
                    final long end = ranges[i][1];
                    // A segment whose start is past its end is already complete and is skipped.
                    if (start > end) {
                        continue;
                    }
                    remaining += end - start + 1;
                    parts.add(Observable.defer(() -> record.getDownloadApi().download("bytes=" + position[0] + "-" + end, record.getUrl()))
                            .<Long>flatMap(response -> Observable.create(emitter -> record.saveRange(index, position[0], checked(response), emitter)))
                            .doOnNext(size -> position[0] += size)
                            .retry(record.getMaxRetryCount(), e -> e instanceof IOException)
                            .subscribeOn(Schedulers.io()));
                }
                // scan first emits the bytes already on disk, then adds each chunk. Example:
                // length 3000 with 1200 remaining reports 1800, then 1800 plus each chunk.
                return Observable.merge(parts).scan(record.getContentLength() - remaining, Long::sum);
            })
                    .map(this::status)
                    .concatWith(Observable.fromCallable(this::finished));
        }
    }

    /** 支持断点、从头开始：先分段再下载 */
    public static class MultiThreadDownload extends ContinueDownload {
        public MultiThreadDownload(TemporaryRecord record) {
            super(record);
        }

        @Override
        public Observable<DownloadStatus> startDownload() {
            return Observable.defer(() -> {
                // Splits the file fresh on each subscription, so the inherited code reads the new
                // ranges.
                record.prepareRanges();
                return super.startDownload();
            });
        }
    }

    /** 文件已下载完成 */
    public static class AlreadyDownloaded extends DownloadType {
        public AlreadyDownloaded(TemporaryRecord record) {
            super(record);
        }

        @Override
        public Observable<DownloadStatus> startDownload() {
            // No network is used. Length is read when startDownload is called, and one completed
            // status is emitted.
            long length = record.finishedFile().length();
            return Observable.just(new DownloadStatus(true, length, length));
        }
    }
}
