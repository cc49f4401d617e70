package cache;

/**
 * How a call uses its response cache. Flags as the callers pass them: 273 (first load) answers
 * from a fresh cached body without going to the network; 256 (refresh) always asks the network;
 * with either, a successful body is stored and a failed call falls back to any stored body; 0
 * (load more) leaves the cache alone.
 */
public class CacheStrategy {
    /** Store successful bodies; on failure answer from the cache, expired or not. */
    public static final int FLAG_CACHE = 0x100;
    /** Answer from a fresh cached body before the network. */
    public static final int FLAG_CACHE_FIRST = 0x011;

    private final int flags;
    private final ResponseCache cache;

    public CacheStrategy(int flags, ResponseCache cache) {
        this.flags = flags;
        this.cache = cache;
    }

    public boolean readsFirst() {
        return cache != null && (flags & FLAG_CACHE_FIRST) == FLAG_CACHE_FIRST;
    }

    public boolean usesCache() {
        return cache != null && (flags & FLAG_CACHE) != 0;
    }

    public ResponseCache getCache() {
        return cache;
    }
}
