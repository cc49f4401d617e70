package http;

import java.util.concurrent.TimeUnit;

import app.network.interceptors.InterceptorRegistry;
import app.stat.StatReporter;
import auth.TokenProvider;
import config.AppInfo;
import core.AppComponents;
import interceptor.HeaderInterceptor;
import net.ParamProvider;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import sign.SignInterceptor;

/**
 * The app's one HTTP client (OkHttp 4) and the entry to build calls:
 * {@link #get()} / {@link #post()} / {@link #builder()} give a {@link RequestBuilder} whose
 * {@code build()} is a {@link httpcall.RequestCall}; {@link #requestBuilder()} gives a plain
 * {@link okhttp3.Request}. Every call goes through, in order: the response-code interceptors of
 * {@link InterceptorRegistry} (405/481/482/483), the token check (a caller without a token first
 * obtains one from the {@link TokenProvider}), {@link HeaderInterceptor} and {@link SignInterceptor};
 * each exchange with the server is then handed to {@link StatReporter#reportApi}.
 */
public class HttpClients {

    private static volatile HttpClients instance;

    private final OkHttpClient client;

    private HttpClients() {
        client = new OkHttpClient.Builder()
                .connectTimeout(AppInfo.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(AppInfo.readTimeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    okhttp3.Response response = chain.proceed(request);
                    return InterceptorRegistry.getInterceptor(response.code()).intercept(request, response);
                })
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new SignInterceptor())
                .addNetworkInterceptor(chain -> {
                    long start = System.currentTimeMillis();
                    okhttp3.Response response = chain.proceed(chain.request());
                    okhttp3.RequestBody body = chain.request().body();
                    StatReporter.INSTANCE.reportApi(chain.request().url().encodedPath(), response.code(),
                            chain.connection().socket().getInetAddress().getHostAddress(), 0,
                            (int) (System.currentTimeMillis() - start), body == null ? 0 : (int) body.contentLength(), 0);
                    return response;
                })
                .build();
    }

    public static HttpClients getInstance() {
        if (instance == null) {
            synchronized (HttpClients.class) {
                if (instance == null) {
                    instance = new HttpClients();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getClient(Request request) {
        return client;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    /** A GET call. */
    public static RequestBuilder builder() {
        return get();
    }

    public static RequestBuilder.Plain requestBuilder() {
        return new RequestBuilder.Plain();
    }

    /** A caller with no token first gets one (anonymous registration or a temporary token). */
    static class TokenInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
            ParamProvider params = AppComponents.getInstance().getParamProvider();
            TokenProvider tokens = AppComponents.getInstance().getTokenProvider();
            if (params != null && tokens != null && params.getToken().isEmpty()) {
                // one fetch at a time: a caller that finds one under way waits for it and takes its token
                synchronized (TokenInterceptor.class) {
                    if (params.getToken().isEmpty()) tokens.obtainToken();
                }
            }
            return chain.proceed(chain.request());
        }
    }
}
