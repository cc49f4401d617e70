/*
 * Builds one shared Retrofit instance for API calls, created lazily the first time getRetrofit
 * runs. Its OkHttp client is derived from the shared client in HttpClients, with timeouts and a
 * connection pool taken from AppInfo, and an interceptor stamps the same set of headers onto every
 * outgoing request. Responses are converted with Gson and calls can be returned as RxJava 2 types.
 */
package app.download;

import base.AppContext;
import config.AppInfo;
import download.DownloadManager2;
import http.HttpClients;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 配置 Retrofit 客户端，统一设置超时参数、连接池以及默认请求头。
 */
public class ApiClient {
    private static String baseUrl = "http://example.com/api/";

    /**
     * 获取 Retrofit 对象
     *
     * @return Retrofit 对象
     */
    public static Retrofit getRetrofit() {
        // The first call loads ClientHolder, and the JVM runs its static initializer exactly once
        // even under concurrent callers, so every caller gets the same instance.
        return ClientHolder.instance;
    }

    /**
     * 静态内部类用于延迟初始化 Retrofit 实例，保证线程安全。
     */
    private static class ClientHolder {
        /**
         * baseUrl is read only here, so changing it after the first getRetrofit call has no effect
         * on the built instance.
         */
        private static final Retrofit instance = buildRetrofit();

        private static Retrofit buildRetrofit() {
            // 创建 OkHttp Dispatcher
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(3);
            dispatcher.setMaxRequestsPerHost(2);

            // 创建 OkHttp 客户端构建器
            OkHttpClient.Builder builder = HttpClients.getInstance().getClient().newBuilder()
                    .readTimeout(AppInfo.readTimeout, TimeUnit.SECONDS)
                    .connectTimeout(AppInfo.connectTimeout, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(AppInfo.maxIdleConnections, AppInfo.keepAliveDuration, TimeUnit.SECONDS))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // 添加自定义请求头
                            Request.Builder requestBuilder = chain.request().newBuilder();
                            // The User-Agent is looked up from the download manager's config on
                            // each request, not cached when the client is built.
                            requestBuilder.addHeader("User-Agent", DownloadManager2.getInstance(AppContext.getContext()).getConfig().getUserAgent());
                            // addHeader appends, so a request that already carries one of these
                            // headers ends up with two values. Because Accept-Encoding is set by
                            // the app, OkHttp does not transparently decompress the body.
                            requestBuilder.addHeader("Accept-Encoding", "gzip,deflate,sdch");
                            requestBuilder.addHeader("ClientVersion", AppInfo.getClientVersion());
                            requestBuilder.addHeader("Referer", "listen.example");
                            Request request = requestBuilder.build();
                            return chain.proceed(request);
                        }
                    });

            // 构建 Retrofit 对象并返回
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(builder.build()) // 使用自定义 OkHttpClient
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
    }
}
