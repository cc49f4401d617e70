/*
 * Re-sends the request once and adds a code_retry_482 header of 0 to the copy. The first thread in
 * a round reads the ParamProvider token, refreshes, retries, broadcasts errorcode 482 only if the
 * token changed, and then calls onRetryEnd. Threads that queued on the class lock while another
 * round got past 482 only re-send. A counter raised on each successful refreshing retry marks the
 * end of a round.
 */
package app.network.interceptors;

import android.content.Intent;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import core.AppComponents;
import net.ParamProvider;
import http.HttpClients;
import okhttp3.Request;
import okhttp3.Response;

public class Retry482Interceptor implements ResponseInterceptor {
	private AtomicInteger retryCounter = new AtomicInteger(0);

	public Retry482Interceptor() {

	}

	@Override
	public Response intercept(Request request, Response response) {
		ParamProvider paramProvider = AppComponents.getInstance().getParamProvider();
		// If the counter still matches inside the lock, no refreshing retry has succeeded since
		// this response arrived, so this thread runs one.
		int originCounter = retryCounter.get();
		synchronized (Retry482Interceptor.class) {
			int nowCounter = retryCounter.get();
			if (util.IntParser.parse(request.headers().get("code_retry_482"), 1) > 0) {
				Request n_request = request.newBuilder().addHeader("code_retry_482", "0").build();
				if (originCounter == nowCounter) {
					prepareRetry();
					response = retryWithSession(n_request, paramProvider, response);
					onRetryEnd();
				} else {
					response = retryRequest(n_request, response);
				}
			}
		}

		return response;
	}

	private Response retryRequest(Request request, Response response) {
		try {
			Response retried = execute(request);
			if (response != null) {
				response.close();
			}
			return response = retried;
		} catch (IOException e) {
			// ignore
		}
		// On IOException the original response is returned still open and unclosed.
		return response;
	}

	/**
	 * do nothing default, can be overridden
	 */
	public void prepareRetry() {
		// do nothing default
	}

	private boolean isChanged(String pulling, String changed) {
		// Counts as a change only when the earlier token is real and differs: "abc" to "abd" is a
		// change, but a null, blank or "null" earlier token never is.
		return !(pulling == null || "".equals(pulling.trim()) || "null".equals(pulling.trim()) || pulling.equals(changed));
	}
	
	@NonNull
	private Response retryWithSession(Request request, ParamProvider paramProvider, Response response) {
		// The token is read before the refresh so isChanged can compare it with the value after
		// the refresh.
		String pullingToken = paramProvider.getToken();
		paramProvider.refresh();
		try {
			Response retried = execute(request);
			if (response != null) {
				response.close();
			}
			response = retried;
			// 检查请求前后的token是否改变，改变则向外发送通知
			if (isChanged(pullingToken, paramProvider.getToken())) {
				broadcastAccountError();
			}
		} catch (IOException e) {
			// ignore
		} finally {
			// A repeat 482 or a failed call leaves the counter alone, so the next queued thread
			// also refreshes and retries.
			if (response != null && response.code() != 482) {
				retryCounter.incrementAndGet();
			}
		}
		return response;
	}

	private void broadcastAccountError() {
		Intent intent = new Intent(config.AppInfo.getPackageName() + ".action.account_error");
		intent.putExtra("errorcode", 482);
		core.AppComponents.getInstance().getBroadcaster().sendBroadcast(intent);
	}

	/**
	 * do nothing default, a callback after retry request with check
	 */
	public void onRetryEnd() {
		// do nothing
	}

	private Response execute(Request request) throws IOException {
		return HttpClients.getInstance().getClient(request).newCall(request).execute();
	}
}
