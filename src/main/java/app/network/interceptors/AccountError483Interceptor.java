/*
 * Sends an account-error broadcast with errorcode 483 for every response it receives and returns
 * that response unchanged, with no folding of repeats.
 */
package app.network.interceptors;

import android.content.Intent;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 收到483时发送账号错误广播<br/>
 */
public class AccountError483Interceptor implements ResponseInterceptor {
	@Override
	public Response intercept(Request request, Response response) {
	    broadcastAccountError();
	    return response;
	}

	public void broadcastAccountError() {
		Intent intent = new Intent(config.AppInfo.getPackageName() + ".action.account_error");
		intent.putExtra("errorcode", 483);
		core.AppComponents.getInstance().getBroadcaster().sendBroadcast(intent);
	}
}
