package keys;

/** Maps a file key to its 8-character DES key. */
public final class SerialRepository {
    static final String[] KEYS = {"k7m2q9", "p3x8w1", "t5n4c6", "h9d2r7"};
    private static final String[] SERIALS = {"Qm4v8Lz2", "Wc7t1Rb9", "Ns3k6Hy5", "Pe2j9Fu4"};
    private static final SerialRepository INSTANCE = new SerialRepository();

    public static SerialRepository getInstance() {
        return INSTANCE;
    }

    /** The DES key of a file key, or "" for a key not in the table. */
    public String getSerial(String key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                return SERIALS[i];
            }
        }
        return "";
    }
}
