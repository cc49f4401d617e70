/*
 * Keeps a temporary record for each download mission and uses it to decide how the mission should
 * be downloaded. putRecord must run first for an id. getDownloadType and getDefaultDownloadType
 * then pick a DownloadType from whether the source supports Range requests, whether the source
 * file changed, and the state of the temp and finished files on disk. validateResponse and
 * updateRangeSupport copy details from a server response into the same record, so later type
 * decisions depend on them.
 */
package app.download;

import app.download.dao.AudioDownloadDao;
import dalsanex.ixrovik.lib.download.entity.DownloadAudioBean;
import dalsanex.ixrovik.lib.download.entity.DownloadType;
import dalsanex.ixrovik.lib.download.entity.TemporaryRecord;
import dalsanex.ixrovik.lib.download.function.DownloadTransferException;

import config.SizeCheckConfig;
import base.AppContext;
import download.DownloadManager2;
import retrofit2.Response;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * 管理下载任务的临时记录以及下载策略。
 */
public class DownloadRecordStore {
    /**
     * Missions run on several threads at once, so the map is a concurrent one. Every lookup below
     * assumes putRecord ran first for that id; otherwise get returns null and the next call throws
     * NullPointerException.
     */
    private Map<String, TemporaryRecord> records = new ConcurrentHashMap<>();

    /*
     判断文件是否发生改变，若已改变则需要根据新的信息重新获取下载方式
     */
    private boolean isFileChanged(String missionId) {
        TemporaryRecord record = records.get(missionId);
        return record.isFileChanged();
    }

    /**
     * 根据是否支持断点来决定下载方式
     *
     * @param missionId 任务ID
     */
    private DownloadType chooseDownloadType(String missionId) {
        // Ignores any existing progress: a Range-capable source always gets a fresh multi-thread
        // download, and any other source a normal one.
        if (isRangeSupported(missionId)) {
            return new DownloadType.MultiThreadDownload(records.get(missionId));
        }
        return new DownloadType.NormalDownload(records.get(missionId));
    }

    /**
     * 根据是否支持断点，结合该源目前的下载进度获取下载方式
     *
     * @param missionId 任务ID
     */
    private DownloadType resolveDownloadType(String missionId) {
        // Unlike chooseDownloadType, this path looks at existing progress, so it can resume a
        // download or report it as already finished.
        if (isRangeSupported(missionId)) {
            return selectResumeDownload(missionId);
        } else {
            return selectNormalOrComplete(missionId);
        }
    }

    /**
     * 判断该任务是否已经下载完成或者下载未完成
     *
     * @param missionId 任务ID
     */
    private boolean isFileNotComplete(String missionId) throws IOException {
        return records.get(missionId).fileNotComplete();
    }

    /**
     * 临时文件缺失或损坏时需要重新下载
     *
     * @param missionId 任务ID
     */
    private boolean needsRedownload(String missionId) {
        // Short-circuits, so the damage check, which reads the record file, runs only when the
        // temp file exists.
        return isTempFileMissing(missionId) || isTempFileDamaged(missionId);
    }

    /**
     * 判断文件是否尚未下载完成
     *
     * @param missionId 任务ID
     */
    private boolean isFileIncomplete(String missionId) {
        return !records.get(missionId).fileComplete();
    }

    /**
     * Used only for sources without Range support: an unfinished file restarts as a normal
     * download, and a finished one is reported as already downloaded.
     */
    private DownloadType selectNormalOrComplete(String missionId) {
        if (isFileIncomplete(missionId)) {
            return new DownloadType.NormalDownload(records.get(missionId));
        }
        return new DownloadType.AlreadyDownloaded(records.get(missionId));
    }

    private boolean isRangeSupported(String missionId) {
        return records.get(missionId).isSupportRange();
    }


    private DownloadType selectResumeDownload(String missionId) {
        // The checks run in order: a missing or damaged temp file restarts the download. Otherwise
        // an unfinished file resumes, and a read failure restarts it. Only a file that reads as
        // complete falls through to AlreadyDownloaded.
        if (needsRedownload(missionId)) {
            return new DownloadType.MultiThreadDownload(records.get(missionId));
        }
        try {
            if (isFileNotComplete(missionId)) {
                return new DownloadType.ContinueDownload(records.get(missionId));
            }
        } catch (IOException e) {
            return new DownloadType.MultiThreadDownload(records.get(missionId));  //读取失败，都视为文件损坏重新下载
        }
        return new DownloadType.AlreadyDownloaded(records.get(missionId));
    }

    private boolean isTempFileDamaged(String missionId) {
        try {
            return records.get(missionId).tempFileDamaged();
        } catch (IOException e) {
            // A read failure counts as damage (true), so selectResumeDownload restarts the
            // download rather than resuming from bad state.
            DownloadUtils.log("Record file may be damaged, so we will re-download");
            return true;
        }
    }

    private boolean isTempFileMissing(String missionId) {
        return !records.get(missionId).tempFile().exists();
    }

    /**
     * 将下载记录放入缓存
     *
     * @param missionId 任务ID
     * @param record    临时记录
     */
    public void putRecord(String missionId, TemporaryRecord record) {
        records.put(missionId, record);
    }

    /**
     * 判断是否存在对应的下载记录
     *
     * @param missionId 任务ID
     * @return 是否存在记录
     */
    public boolean hasRecord(String missionId) {
        return records.get(missionId) != null;
    }

    /**
     * 移除指定的下载记录
     *
     * @param missionId 任务ID
     */
    public void removeRecord(String missionId) {
        records.remove(missionId);
    }

    /**
     * 清空所有临时记录
     */
    public void clear() {
        records.clear();
    }

    /**
     * 判断文件是否已经下载
     *
     * @param missionId 任务ID
     * @return 是否已下载
     */
    public boolean hasDownloadedFile(String missionId) {
        // Either the file or the finished file existing is enough.
        return records.get(missionId).file().exists() || records.get(missionId).finishedFile().exists();
    }

    /**
     * 判断是否需要根据新的信息重新获取下载方式
     *
     * @param missionId 任务ID
     * @return 下载类型
     */
    public DownloadType getDownloadType(String missionId) {
        // When the source changed, earlier progress is not trusted, so the choice rests only on
        // Range support.
        return isFileChanged(missionId) ? chooseDownloadType(missionId) : resolveDownloadType(missionId);
    }

    /**
     * 根据是否支持断点来选择默认的下载方式
     *
     * @param missionId 任务ID
     * @return 下载类型
     */
    public DownloadType getDefaultDownloadType(String missionId) {
        return chooseDownloadType(missionId);
    }

    /**
     * 初始化下载记录
     *
     * @param missionId   任务ID
     * @param parentId    父任务ID
     * @param priority    优先级
     * @param filePath    文件路径
     * @param downloadApi 下载接口
     * @param dao         音频数据访问对象
     */
    public void initRecord(String missionId, int parentId, int priority, String filePath, DownloadApi downloadApi, AudioDownloadDao dao) {
        // Throws NullPointerException unless putRecord has already stored a record for this id.
        records.get(missionId).init(parentId, priority, filePath, downloadApi, dao);
    }

    /**
     * 获取上一次下载的最后更新时间
     *
     * @param missionId 任务ID
     * @return 最后更新时间
     */
    public String getLastModify(String missionId) {
        try {
            return records.get(missionId).readLastModify();
        } catch (IOException e) {
            // A read failure yields an empty string rather than an exception.
            return "";
        }
    }

    /**
     * 验证服务器响应，确保满足下载条件
     *
     * @param downloadAudioBean 下载音频信息
     * @param response          响应
     * @throws DownloadTransferException 下载异常
     */
    public void validateResponse(DownloadAudioBean downloadAudioBean, Response<?> response) {
        try {
            TemporaryRecord temporaryRecord = records.get(downloadAudioBean.getMissionId());
            // Length and last-modified are stored before the size check, so they stay on the
            // record even when validation then throws.
            temporaryRecord.setContentLength(DownloadUtils.contentLength(response));
            temporaryRecord.setLastModify(DownloadUtils.lastModify(response));

            // 校验响应的内容长度与文件大小是否相符
            SizeCheckConfig config = DownloadManager2.getInstance(AppContext.getContext()).getSizeCheckConfig();
            // Without a size-check config, the response is accepted as soon as the two fields are
            // stored.
            if (config == null) {
                return;
            }
            // Fails if either size is not positive or the content length falls below fileSize
            // times the ratio. For example, with fileSize 1000 and a ratio of 0.9, a length of 850
            // gives 850 - 900 < 0 and fails, while 950 passes.
            if (downloadAudioBean.getFileSize() <= 0 || temporaryRecord.getContentLength() <= 0 || (temporaryRecord.getContentLength() - downloadAudioBean.getFileSize() * config.getMinSizeRatio() < 0)) {
                // Code 3000 is used only when the content length is exactly zero; every other
                // failure here uses 3005.
                int code = temporaryRecord.getContentLength() == 0 ? 3000 : 3005;
                throw new DownloadTransferException(response.code(), code);
            }
        } catch (Throwable thrown) {
            // Everything caught, including the DownloadTransferException thrown above and any
            // NullPointerException from a missing record, is rethrown unchanged rather than
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 根据是否支持Range更新断点支持情况
     *
     * @param missionId 任务ID
     * @param response  响应
     */
    public void updateRangeSupport(String missionId, Response<?> response) {
        // Stores the negation of notSupportRange, so this value decides which branch
        // chooseDownloadType and resolveDownloadType take.
        records.get(missionId).setRangeSupport(!DownloadUtils.notSupportRange(response));
    }

    /**
     * 在不声明受检异常的情况下重新抛出异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns normally.
        throw (T) thrown;
    }

}
