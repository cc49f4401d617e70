/*
 * Forwards API and page tracking events, plus flush requests, to TrackRecorder.
 */
package app.stat

object StatReporter {

    fun reportApi(
        apiId: String,
        httpStatus: Int,
        ip: String,
        errorCode: Long,
        duration: Int,
        size: Int,
        retryCount: Int
    ) {
        // The start time is now minus duration, so now 10000 with duration 300 gives 9700;
        // errorCode is narrowed to Int.
        TrackRecorder.recordApiTrack(apiId, httpStatus, ip, System.currentTimeMillis() - duration, duration, errorCode.toInt(), size)
    }

    fun reportPage(pageId: String, extra: String?) {
        TrackRecorder.recordPageTrack(pageId, extra)
    }

    fun flush() {
        TrackRecorder.uploadCachedLogs()
    }
}
