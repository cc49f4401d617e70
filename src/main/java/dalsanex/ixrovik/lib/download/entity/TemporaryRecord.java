/*
 * Holds one mission's paths, server metadata and on-disk progress. A normal download runs
 * prepareNormal then saveNormal; a segmented one runs prepareRanges then saveRange per segment.
 * Both end with finish, which renames the data file. fileComplete, isFileChanged, fileNotComplete
 * and tempFileDamaged read that state back. readRanges and saveRangeStart are synchronized so that
 * parallel segment writers do not interleave reads and writes of the .tmp file.
 */
package dalsanex.ixrovik.lib.download.entity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import app.download.DownloadApi;
import app.download.dao.AudioDownloadDao;
import io.reactivex.ObservableEmitter;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 一个下载任务的临时记录：目标文件、传输中的数据文件 (.download)、
 * 分段进度文件 (.tmp，每段 8 字节当前位置 + 8 字节结束位置) 和 Last-Modified 文件 (.lmf)。
 */
public class TemporaryRecord {
    private static final int BUFFER_SIZE = 8192;

    private final DownloadAudioBean bean;
    private String url;
    /**
     * Default is 1; init raises values of zero or less to 1.
     */
    private int maxThreads = 1;
    private int maxRetryCount;
    private String filePath;
    private DownloadApi downloadApi;
    private AudioDownloadDao dao;

    private boolean rangeSupport;
    private long contentLength;
    /**
     * Never null: the setter maps null to an empty string.
     */
    private String lastModify = "";

    public TemporaryRecord(DownloadAudioBean bean) {
        this.bean = bean;
        this.url = bean.getAudioUrl();
    }

    /**
     * @param maxThreads    断点下载时的分段数
     * @param maxRetryCount 每段读写出错时的重试次数
     * @param filePath      下载完成后的文件路径
     */
    public void init(int maxThreads, int maxRetryCount, String filePath, DownloadApi downloadApi, AudioDownloadDao dao) {
        // Example: 0 or -2 threads become a single segment.
        this.maxThreads = Math.max(1, maxThreads);
        this.maxRetryCount = maxRetryCount;
        this.filePath = filePath;
        this.downloadApi = downloadApi;
        this.dao = dao;
    }

    public DownloadAudioBean getBean() {
        return bean;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownloadApi getDownloadApi() {
        return downloadApi;
    }

    public AudioDownloadDao getDao() {
        return dao;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /** 传输中的数据文件 */
    public File file() {
        // The data file and the .tmp and .lmf files are all named by suffixing filePath.
        return new File(filePath + ".download");
    }

    /** 下载完成的文件 */
    public File finishedFile() {
        return new File(filePath);
    }

    public File tempFile() {
        return new File(filePath + ".tmp");
    }

    private File lastModifyFile() {
        return new File(filePath + ".lmf");
    }

    public boolean isSupportRange() {
        return rangeSupport;
    }

    public void setRangeSupport(boolean rangeSupport) {
        this.rangeSupport = rangeSupport;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify == null ? "" : lastModify;
    }

    public String readLastModify() throws IOException {
        // Throws if the .lmf file is missing; isFileChanged treats that as a changed file.
        RandomAccessFile in = new RandomAccessFile(lastModifyFile(), "r");
        try {
            // Reads the whole file and decodes it as UTF-8.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** 服务器上的文件与上次记录的不同（或没有记录）时需要重新下载 */
    public boolean isFileChanged() {
        try {
            // Example: a server value differing from the stored one, or an unreadable file, gives
            // true.
            return !lastModify.equals(readLastModify());
        } catch (IOException e) {
            return true;
        }
    }

    public boolean fileComplete() {
        File file = finishedFile();
        // A contentLength of 0 or less means unknown, and then existence alone counts as complete.
        return file.exists() && (contentLength <= 0 || file.length() == contentLength);
    }

    public boolean fileNotComplete() throws IOException {
        // A segment with start at or below end still has bytes to fetch. A finished segment stores
        // end + 1 as its start.
        for (long[] range : readRanges()) {
            if (range[0] <= range[1]) {
                return true;
            }
        }
        return false;
    }

    public boolean tempFileDamaged() throws IOException {
        long length = tempFile().length();
        // The file counts as damaged when it is empty, when its length is not a multiple of 16
        // (leaving a partial record), or when neither the data file nor the finished file exists.
        return length == 0 || length % 16 != 0 || (!file().exists() && !finishedFile().exists());
    }

    private void writeLastModify() throws IOException {
        OutputStream out = new FileOutputStream(lastModifyFile());
        try {
            out.write(lastModify.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    private void prepareDirs() throws IOException {
        File dir = finishedFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        // Clears any previous finished file so the final rename has a free target.
        finishedFile().delete();
    }

    /** 整体下载前：清掉旧的数据与进度 */
    public void prepareNormal() throws IOException {
        prepareDirs();
        // A whole download keeps no segment records. The .lmf file is written now so later checks
        // compare against this server value.
        file().delete();
        tempFile().delete();
        writeLastModify();
    }

    /** 分段下载前：按内容长度建数据文件并把长度分成 maxThreads 段 */
    public void prepareRanges() throws IOException {
        prepareDirs();
        RandomAccessFile data = new RandomAccessFile(file(), "rw");
        try {
            // Pre-sizing lets each segment seek straight to its own offset.
            data.setLength(contentLength);
        } finally {
            data.close();
        }
        // Example: length 10 with 3 threads gives a part of 3 and ranges 0-2, 3-5, 6-9, with the
        // last range taking the remainder. A length of 0 gives one range, 0 to -1, which is
        // already complete.
        int threads = contentLength < maxThreads ? 1 : maxThreads;
        long part = contentLength / threads;
        RandomAccessFile temp = new RandomAccessFile(tempFile(), "rw");
        try {
            // Drops old records before writing the new split.
            temp.setLength(0);
            for (int i = 0; i < threads; i++) {
                temp.writeLong(i * part);
                temp.writeLong(i == threads - 1 ? contentLength - 1 : (i + 1) * part - 1);
            }
        } finally {
            temp.close();
        }
        writeLastModify();
    }

    /** 每段的 {当前位置, 结束位置} */
    public synchronized long[][] readRanges() throws IOException {
        RandomAccessFile temp = new RandomAccessFile(tempFile(), "r");
        try {
            // The record count is the length divided by 16, and trailing partial bytes are
            // ignored.
            long[][] ranges = new long[(int) (temp.length() / 16)][2];
            for (long[] range : ranges) {
                range[0] = temp.readLong();
                range[1] = temp.readLong();
            }
            return ranges;
        } finally {
            temp.close();
        }
    }

    private synchronized void saveRangeStart(int index, long start) throws IOException {
        RandomAccessFile temp = new RandomAccessFile(tempFile(), "rw");
        try {
            // Overwrites only the start of record index; the stored end is left untouched.
            temp.seek(index * 16L);
            temp.writeLong(start);
        } finally {
            temp.close();
        }
    }

    /** 整体写入数据文件，发出累计的字节数 */
    public void saveNormal(Response<ResponseBody> response, ObservableEmitter<Long> emitter) throws IOException {
        ResponseBody body = response.body();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file());
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long done = 0;
            int read;
            // Stops early once the subscriber disposes. Counts are cumulative: 8192, 16384 and so
            // on.
            while (!emitter.isDisposed() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                emitter.onNext(done);
            }
        } finally {
            out.close();
            body.close();
        }
        // An unknown length is taken from the size of the written file.
        if (contentLength <= 0) {
            contentLength = file().length();
        }
        emitter.onComplete();
    }

    /** 写入第 index 段，记下进度，发出本次写入的字节数 */
    public void saveRange(int index, long start, Response<ResponseBody> response, ObservableEmitter<Long> emitter) throws IOException {
        ResponseBody body = response.body();
        InputStream in = body.byteStream();
        RandomAccessFile data = new RandomAccessFile(file(), "rw");
        try {
            // Writes begin at the segment's saved start inside the pre-sized file.
            data.seek(start);
            byte[] buffer = new byte[BUFFER_SIZE];
            long position = start;
            int read;
            while (!emitter.isDisposed() && (read = in.read(buffer)) != -1) {
                data.write(buffer, 0, read);
                position += read;
                // Progress is persisted after each chunk so an interrupted segment resumes there.
                // Example: start 400 plus an 8192-byte read stores 8592.
                saveRangeStart(index, position);
                // Emits only this chunk's size; ContinueDownload's scan adds up the total.
                emitter.onNext((long) read);
            }
        } finally {
            data.close();
            body.close();
        }
        emitter.onComplete();
    }

    /** 传输完成：数据文件改为最终文件名 */
    public void finish() throws IOException {
        // If renameTo returns false, the data file keeps its .download name and the failure
        // surfaces as an IOException.
        if (!file().renameTo(finishedFile())) {
            throw new IOException("can not rename " + file());
        }
    }
}
