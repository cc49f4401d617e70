/*
 * Passes the response through unchanged and sends an account-error broadcast with errorcode 405,
 * folding concurrent 405s into one broadcast.
 */
package app.network.interceptors;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

// 收到405时发送账号错误广播
public class AccountError405Interceptor implements ResponseInterceptor {
	private AtomicInteger errorCounter = new AtomicInteger(0);
	@Override
	public Response intercept(Request request, Response response) {
		
		int originCounter = errorCounter.get();
	    // Locks on Retry482Interceptor's class, so this waits while a 482 retry holds that lock.
	    synchronized(Retry482Interceptor.class){
	    	// Only a thread whose snapshot is still current broadcasts: if A and B both read 0, A
	    	// raises it to 1 and broadcasts, then B sees 1 and skips.
	    	if( originCounter == errorCounter.get() ){
	    		errorCounter.incrementAndGet();
				broadcastAccountError();
	    	}	
	    }
	    
	    return response;
	}
	
	public void broadcastAccountError() {
		Intent intent = new Intent(config.AppInfo.getPackageName() + ".action.account_error");
		intent.putExtra("errorcode", 405);
		core.AppComponents.getInstance().getBroadcaster().sendBroadcast(intent);
	}

}
