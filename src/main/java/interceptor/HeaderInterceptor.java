package interceptor;

import java.io.IOException;

import config.AppInfo;
import core.AppComponents;
import net.ParamProvider;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common header and parameters of every call: the client version, and the token and
 * device id as query parameters (set, so a resent request carries the current values).
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        ParamProvider params = AppComponents.getInstance().getParamProvider();
        HttpUrl.Builder url = request.url().newBuilder();
        if (params != null) {
            url.setQueryParameter("token", params.getToken())
                    .setQueryParameter("imei", params.getDeviceId());
        }
        return chain.proceed(request.newBuilder()
                .url(url.build())
                .header("ClientVersion", AppInfo.getClientVersion())
                .build());
    }
}
