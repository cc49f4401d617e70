/*
 * Adds an sc query parameter to each outgoing request, holding the signer's value for the request
 * URL as it reaches this interceptor.
 */
package sign;

import java.io.IOException;

import auth.SignEngine;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Signs every call: query parameter "sc" over the final URL. */
public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String sc = SignEngine.getInstance().getSigner().sign(request.url());
        // setQueryParameter replaces an sc already present rather than adding a second one.
        return chain.proceed(request.newBuilder()
                .url(request.url().newBuilder().setQueryParameter("sc", sc).build())
                .build());
    }
}
