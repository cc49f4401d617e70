/*
 * Maps status codes to ResponseInterceptor instances in one static map shared by the whole
 * process: Builder.register fills it, and getInterceptor looks codes up, falling back to an
 * interceptor that returns the response untouched.
 */
package app.network.interceptors;

import androidx.collection.ArrayMap;

import okhttp3.Request;
import okhttp3.Response;

public class InterceptorRegistry {
	private static ArrayMap<Integer, ResponseInterceptor> interceptors = new ArrayMap<Integer, ResponseInterceptor>(); 
	
	private static final ResponseInterceptor passThrough = new ResponseInterceptor() {

		@Override
		public okhttp3.Response intercept(Request request, Response response) {
			return response;
		}
		
	}; 
	
	public static ResponseInterceptor getInterceptor(int code){
		ResponseInterceptor rst = interceptors.get(code);
		return rst != null ? rst : passThrough;
	}
	
	public static class Builder{
		/**
		 * A null interceptor is ignored and leaves any earlier one for that code in place; a
		 * non-null one replaces it.
		 */
		public Builder register(int code, ResponseInterceptor intercetor){
			if( intercetor != null )
				interceptors.put(code, intercetor);
			return this;
		}
	}
}
