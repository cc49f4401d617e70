/*
 * Builds the full URLs of the server endpoints by appending fixed paths under /yyting to the
 * current host. Each value is a getter or function, so every call reads AppInfo.readHost again and
 * a host change applies to the next URL built.
 */
package app.elder.account2

import config.AppInfo

/**
 * The URLs of the app's server calls, all on [AppInfo.readHost].
 */
object ApiEndpoints {
    /**
     * A getter, not a stored value: a val initialised once would keep the first host even after
     * readHost changes.
     */
    private val host: String get() = AppInfo.readHost

    val searchApi: String get() = "$host/yyting/search/search.action"

    @JvmStatic fun appVersionUrl() = "$host/yyting/system/appVersion.action"
    @JvmStatic fun bookDetailUrl() = "$host/yyting/bookclient/bookDetail.action"
    @JvmStatic fun chapterListUrl() = "$host/yyting/bookclient/chapterList.action"
    @JvmStatic fun collectListUrl() = "$host/yyting/bookclient/ClientGetConllectionBooks.action"
    @JvmStatic fun collectUrl() = "$host/yyting/bookclient/ClientAddConllection.action"
    @JvmStatic fun dayRecommendPath() = "$host/yyting/recommend/dayRecommend.action"
    @JvmStatic fun entityListUrl() = "$host/yyting/bookclient/entityList.action"
    @JvmStatic fun featuredUrl() = "$host/yyting/page/featured.action"
    @JvmStatic fun labelEntityListUrl() = "$host/yyting/classify/labelEntityList.action"
    @JvmStatic fun stackRoomUrl() = "$host/yyting/classify/obdeFen.action"
    @JvmStatic fun openIdLoginUrl() = "$host/yyting/usercenter/openIdLogin.action"
    @JvmStatic fun orderListUrl() = "$host/yyting/pay/orderList.action"
    @JvmStatic fun phoneLoginUrl() = "$host/yyting/usercenter/phoneLogin.action"
    @JvmStatic fun playStateUrl() = "$host/yyting/play/playState.action"
    @JvmStatic fun postSilentlyUrl() = "$host/yyting/stat/post.action"
    @JvmStatic fun radioListUrl() = "$host/yyting/radio/radioList.action"
    @JvmStatic fun rankPageUrl() = "$host/yyting/rank/rankPage.action"
    @JvmStatic fun rankTabsUrl() = "$host/yyting/rank/rankTabs.action"
    @JvmStatic fun recommendPath() = "$host/yyting/recommend/recommendPage.action"
    @JvmStatic fun syncRecentUrl() = "$host/yyting/bookclient/ClientGetRecentListenBooks.action"
    @JvmStatic fun tcApiUrl() = "$host/yyting/speech/tcApi.action"
    @JvmStatic fun tcSignUrl() = "$host/yyting/speech/tcSign.action"
    @JvmStatic fun updateProfileUrl() = "$host/yyting/usercenter/updateProfile.action"
    @JvmStatic fun uploadRecentUrl() = "$host/yyting/bookclient/ClientAddRecentListen.action"
    @JvmStatic fun uploadTokenUrl() = "$host/yyting/usercenter/uploadToken.action"
    @JvmStatic fun userInfoUrl() = "$host/yyting/usercenter/userInfo.action"
    @JvmStatic fun userMetaUrl() = "$host/yyting/usercenter/userMeta.action"
    @JvmStatic fun verifyCodeUrl() = "$host/yyting/usercenter/verifyCode.action"
    @JvmStatic fun verifyLoginUrl() = "$host/yyting/usercenter/verifyLogin.action"
    @JvmStatic fun vipPageUrl() = "$host/yyting/vip/vipPage.action"
}
