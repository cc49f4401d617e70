/*
 * Collects a URL and string parameters and turns them into an OkHttp Request: GET adds each
 * parameter to the query, while POST sends them as a form body and keeps the URL's own query
 * unchanged. build pairs the request with the shared HttpClients client in a RequestCall. Plain
 * returns the bare Request, and its get and post switch the method by copying the URL and
 * parameters into a new builder.
 */
package http;

import java.util.Map;
import java.util.TreeMap;

import httpcall.RequestCall;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds a call: {@code HttpClients.get().url(u).params(map).addParam(k, v).build()}. GET puts the
 * parameters in the query, POST in a form body.
 */
public class RequestBuilder {

    private final boolean post;
    private String url;
    /**
     * TreeMap keeps the keys sorted, so parameters go out in key order rather than in the order
     * they were added: adding b then a yields a=…&b=…. A repeated key keeps only its last value.
     */
    private final Map<String, String> params = new TreeMap<>();

    RequestBuilder(boolean post) {
        this.post = post;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A null map is ignored, and each entry goes through addParam, so entries with null values are
     * skipped.
     */
    public RequestBuilder params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * A null value leaves any earlier value for the same key in place.
     */
    public RequestBuilder addParam(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * The request is built here, but nothing is sent until execute or enqueue runs on the returned
     * call.
     */
    public RequestCall build() {
        return new RequestCall(buildRequest(), HttpClients.getInstance().getClient());
    }

    Request buildRequest() {
        // HttpUrl.get throws IllegalArgumentException for a string that is not an http or https
        // URL, so url must be set first.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (!post) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new Request.Builder().url(httpUrl.build()).get().build();
        }
        // An empty map still produces a POST, with an empty form body.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(httpUrl.build()).post(body.build()).build();
    }

    /** Builds a plain {@link Request}: {@code requestBuilder().url(u).addParam(k, v).get().build()}. */
    public static class Plain {
        /**
         * post is final in RequestBuilder, so get and post replace this builder instead of
         * changing it.
         */
        private RequestBuilder builder = new RequestBuilder(false);

        public Plain url(String url) {
            builder.url(url);
            return this;
        }

        public Plain addParam(String key, String value) {
            builder.addParam(key, value);
            return this;
        }

        public Plain get() {
            // Parameters added after get go to the new builder, and parameters added before it are
            // copied, so the order of the calls does not matter.
            builder = new RequestBuilder(false).url(builder.url).params(builder.params);
            return this;
        }

        public Plain post() {
            builder = new RequestBuilder(true).url(builder.url).params(builder.params);
            return this;
        }

        public Request build() {
            return builder.buildRequest();
        }
    }
}
