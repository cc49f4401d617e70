package common;

public class ByteUtils {

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static byte[] copyOfRange(byte[] original, int from, int to) {
        if (original == null) {
            return null;
        }
        int normalizedFrom = from < 0 ? 0 : from;
        int normalizedTo  = to > original.length ? original.length : to;
        int newLength = normalizedTo - normalizedFrom;
        if (newLength <= 0) {
            return ByteUtils.EMPTY_BYTES;
        }
        byte[] copy = new byte[newLength];
        System.arraycopy(original, normalizedFrom, copy, 0, newLength);
        return copy;
    }
}
