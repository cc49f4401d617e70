/*
 * Chooses the entity-path gateway URL: a fixed absolute URL when online config flag
 * elder_need_change_entity_path_dns is "1", else the path under AppInfo.readHost; config read
 * errors are printed and fall back to readHost.
 */
package download

import app.onlineconfig.OnlineConfigStore
import dalsanex.ixrovik.elder.MainApplication
import config.AppInfo

object EntityPathUrl {
    fun entityPathUrl(): String {
        // 需要修改域名
        try {
            if (OnlineConfigStore.getConfigValue(
                    MainApplication.application,
                    "elder_need_change_entity_path_dns"
                ) == "1"
            ) {
                return "https://auth.service.example/service/gateway/entityPath.action"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "${AppInfo.readHost}/service/gateway/entityPath.action"
    }
}
