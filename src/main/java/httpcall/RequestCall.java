/*
 * Holds one Request and its client. execute runs it on the calling thread and returns the body
 * text, or null. enqueue runs it on the client's executor and posts the parsed value or the error
 * to the main thread. Both go through load, which may answer from the cache before the network,
 * store a successful body, and fall back to the cache when the exchange fails.
 */
package httpcall;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import cache.CacheStrategy;
import callback.JsonCallback;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One built call: run it blocking with {@link #execute()} (the body, or null when it failed) or in
 * the background with {@link #enqueue(JsonCallback)} (answered on the main thread). An optional
 * {@link CacheStrategy} lets it answer from and fill a response cache.
 */
public class RequestCall {

    /**
     * One Handler shared by every call delivers all enqueue callbacks on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;
    private final OkHttpClient client;
    private CacheStrategy cacheStrategy;
    /**
     * The id is handed back unchanged to onResponse and onError, so one callback can tell its
     * calls apart. It is 0 unless set.
     */
    private int id;

    public RequestCall(Request request, OkHttpClient client) {
        this.request = request;
        this.client = client;
    }

    /**
     * This is read when load runs, so it must be set before execute or enqueue; null turns caching
     * off.
     */
    public RequestCall cache(CacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
        return this;
    }

    public RequestCall id(int id) {
        this.id = id;
        return this;
    }

    public Request getRequest() {
        return request;
    }

    /** Blocking; not on the main thread. */
    public String execute() {
        try {
            return load(client.newCall(request));
        } catch (IOException e) {
            // Only IOException is caught, so a failure that even the cache fallback cannot answer
            // returns null here.
            e.printStackTrace();
            return null;
        }
    }

    public <T> void enqueue(JsonCallback<T> callback) {
        Call call = client.newCall(request);
        // The blocking load runs as a plain task on the dispatcher's thread pool, not through
        // Call.enqueue.
        client.dispatcher().executorService().execute(() -> {
            try {
                // Any exception thrown in parse also reaches onError, because the catch takes
                // every Exception.
                T value = callback.parse(load(call));
                MAIN.post(() -> callback.onResponse(value, id));
            } catch (Exception e) {
                MAIN.post(() -> callback.onError(call, e, id));
            }
        });
    }

    private String load(Call call) throws IOException {
        CacheStrategy strategy = cacheStrategy;
        // When the strategy reads first, a non-null cached entry answers without touching the
        // network.
        if (strategy != null && strategy.readsFirst()) {
            String cached = strategy.getCache().read(false);
            if (cached != null) {
                return cached;
            }
        }
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            // For example, a 404 becomes IOException("HTTP 404 /path"). It lands in the catch
            // below, so a bad status can fall back to the cache just as a network failure can.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + request.url().encodedPath());
            }
            String text = body.string();
            if (strategy != null && strategy.usesCache()) {
                strategy.getCache().write(text);
            }
            return text;
        } catch (IOException e) {
            // When no cached entry exists, or the strategy does not use the cache, the original
            // exception is rethrown.
            if (strategy != null && strategy.usesCache()) {
                String cached = strategy.getCache().read(true);
                if (cached != null) {
                    return cached;
                }
            }
            throw e;
        }
    }
}
