package app.network.interceptors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Implementations return either the given response or a replacement that callers use instead.
 */
public interface ResponseInterceptor {
	/**
	 * intercept the response, return a new response instead the original response, 
	 * or intercept for other operation according to the request/response.
	 */
	Response intercept(Request request, Response response);
}
