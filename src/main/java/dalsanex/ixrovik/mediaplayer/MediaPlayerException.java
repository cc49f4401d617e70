package dalsanex.ixrovik.mediaplayer;

/**
 * A play failure with the code that the error report sends (3003: empty play URL).
 */
public class MediaPlayerException extends Exception {

    private final int code;

    public MediaPlayerException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
