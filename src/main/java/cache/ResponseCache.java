package cache;

/** Where a call's response body is kept between runs. */
public interface ResponseCache {
    /** The stored body, or null; an expired body only when allowExpired. */
    String read(boolean allowExpired);

    void write(String json);
}
