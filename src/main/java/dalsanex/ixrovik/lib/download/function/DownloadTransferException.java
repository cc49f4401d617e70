/*
 * Specialises DownloadException with a message built from the status and code; the one-argument
 * form passes 0 as the error code.
 */
package dalsanex.ixrovik.lib.download.function;

/**
 * 传输失败：服务器返回非 2xx，或响应的内容长度不符合要求。
 */
public class DownloadTransferException extends DownloadException {

    public DownloadTransferException(int status) {
        this(status, 0);
    }

    public DownloadTransferException(int status, int errorCode) {
        super(status, errorCode, "download transfer failed, status " + status + ", code " + errorCode);
    }
}
