/*
 * Unchecked exception that carries two ints beside its message, a status and an error code, both
 * fixed when it is built and read back through getters.
 */
package dalsanex.ixrovik.lib.download.function;

/**
 * 下载失败：status 为 HTTP 状态码或传输状态，errorCode 为上报用的错误码（0 表示没有）。
 */
public class DownloadException extends RuntimeException {
    private final int status;
    private final int errorCode;

    public DownloadException(int status, int errorCode, String message) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
