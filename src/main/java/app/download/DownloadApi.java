/*
 * Declares a Retrofit GET to a full URL with an optional Range header, streaming the body rather
 * than buffering it.
 */
package app.download;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 下载文件的请求，range 为空时不带 Range 头。
 */
public interface DownloadApi {
    @GET
    @Streaming
    Observable<Response<ResponseBody>> download(@Header("Range") String range, @Url String url);
}
