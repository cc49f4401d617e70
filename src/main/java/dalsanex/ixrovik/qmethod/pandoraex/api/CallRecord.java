/*
 * Plain data holder pairing a call name with whether it succeeded and a timestamp, all in public
 * fields filled by the constructor.
 */
package dalsanex.ixrovik.qmethod.pandoraex.api;

public class CallRecord {

    public String name;

    public boolean success;

    /**
     * 时间戳
     */
    public long timestamp;

    public CallRecord(final String name, final boolean success, final long timestamp) {
        this.name = name;
        this.success = success;
        this.timestamp = timestamp;
    }
}
