/*
 * Re-sends the request once and adds a code_retry_481 header of 0 to the copy, which the check
 * here reads as no further retry. The first thread in a round refreshes the ParamProvider, retries
 * and always sends an account-error broadcast with errorcode 481. Threads that queued on the class
 * lock while another round succeeded only re-send. A shared counter, raised when a refreshing
 * retry returns a code other than 481, tells the two cases apart.
 */
package app.network.interceptors;

import android.content.Intent;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import core.AppComponents;
import net.ParamProvider;
import http.HttpClients;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 481请求收集重试拦截器<br/>
 * 481请求自收自发1次<br/>
 * 
 */
public class Retry481Interceptor implements ResponseInterceptor {
	private AtomicInteger retryCounter = new AtomicInteger(0);

	public Retry481Interceptor() {

	}

	@Override
	public Response intercept(Request request, Response response) {
		// The snapshot is taken before locking: if it still matches inside the lock, no retry has
		// succeeded since this response arrived, so this thread does the refresh.
		int originCounter = retryCounter.get();
		synchronized (Retry481Interceptor.class) {
			int nowCounter = retryCounter.get();
			if (util.IntParser.parse(request.headers().get("code_retry_481"), 1) > 0) {
				Request n_request = request.newBuilder().addHeader("code_retry_481", "0").build();
				if (originCounter == nowCounter) {
					prepareRetry();
					response = retryWithCheck(n_request, response);
					broadcastAccountError();
				} else {
					response = retryNetwork(n_request, response);
				}
			}
		}

		return response;
	}

	private Response retryNetwork(Request request, Response response) {
		try {
			Response retried = HttpClients.getInstance().getClient(request).newCall(request).execute();
			if (response != null) {
				response.close();
			}
			// The original response is closed only after the retry returns; on IOException it is
			// handed back still open.
			return response = retried;
		} catch (IOException e) {
			// ignore
		}
		return response;
	}

	private Response retryWithCheck(Request request, Response response) {
		ParamProvider paramProvider = AppComponents.getInstance().getParamProvider();
		// The refresh runs under the class lock, so queued threads only re-send after it has
		// finished.
		paramProvider.refresh();
		try {
			Response retried = HttpClients.getInstance().getClient(request).newCall(request).execute();
			if (response != null) {
				response.close();
			}
			response = retried;
		} catch (IOException e) {
			// ignore
		} finally {
			// The counter moves only when the result is not another 481, for example a 200; a
			// repeat 481 or a failed call leaves it, so the next queued thread runs the refresh
			// path as well.
			if (response != null && response.code() != 481) {
				retryCounter.incrementAndGet();
			}
		}
		return response;
	}

	/**
	 * Empty hook, called right before the refreshing retry; it is public so a subclass can
	 * override it.
	 */
	public void prepareRetry() {
	    // do nothing
	}
	
	public void broadcastAccountError() {
		Intent intent = new Intent(config.AppInfo.getPackageName() + ".action.account_error");
		intent.putExtra("errorcode", 481);
		core.AppComponents.getInstance().getBroadcaster().sendBroadcast(intent);
	}
}
