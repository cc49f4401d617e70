/*
 * Reports download failure events by posting their parameters through RemoteApi.postSilently,
 * overriding DownloadRetryController's upload hook.
 */
package download

import app.elder.account2.RemoteApi
import dalsanex.ixrovik.dnsex.download.DownloadRetryController
import java.util.TreeMap

class DownloadRetryHandler : DownloadRetryController() {

    override fun uploadFailEvent(params: TreeMap<String, String>) {
        RemoteApi.postSilently(params)
    }
}
