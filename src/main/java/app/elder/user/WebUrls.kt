/*
 * Builds web page URLs by appending fixed paths to two hosts taken from the current environment
 * config; the help index and privacy pages use fixed addresses instead.
 */
package app.elder.user

import config.AppInfo

object WebUrls {
    /**
     * The hosts are read once when the object is first accessed, so a later environment change
     * does not alter any URL.
     */
    private var wapHost: String = AppInfo.CURRENT_ENV.wapHost
    private var siteWapHost: String = AppInfo.CURRENT_ENV.lrtsWapHost

    /**
     * Properties initialise in declaration order, so wapHost and siteWapHost must stay declared
     * above every URL that uses them.
     */
    val captchaUrl = wapHost + "newCaptcha"
    val helpIndexUrl = "https://m.listen.example/h5/help/index" // 帮助首页
    val privacyUrl = "https://m.listen.example/h5/help/privacy_large" //隐私协议
    private val helpUrl193 = wapHost + "h5/help/193"
    private val sharePicUrl = wapHost + "images/invite/pic_share_link.png" // 邀请海报
    private val inviteUrl = siteWapHost + "invite" // 邀请
    private val integralMarketUrl = siteWapHost + "integral/market" // 积分超市
    private val integralTaskCenterUrl = siteWapHost + "integral/task/center" // 积分任务中心
    val cancellationUrl = wapHost + "account/cancellation" // 账号注销
    /**
     * helpBase must stay above vipServiceProtocolUrl, vipAutoRenewUrl and vipPageUrl, which are
     * built from it.
     */
    private val helpBase = wapHost + "h5/help/"
    private val vipServiceProtocolUrl = helpBase + "vip_service_protocol" // vip 服务协议
    private val vipAutoRenewUrl = helpBase + "vip_autorenew_android" // VIP 自动续费
    val helpUrl938 = wapHost + "help/938"
    val helpUrl932 = wapHost + "help/932"
    val helpUrl934 = wapHost + "help/934"
    val helpUrl935 = wapHost + "help/935"
    val helpUrl2013 = wapHost + "help/2013"
    val helpUrl2014 = wapHost + "help/2014"
    private val anchorIntroUrl = wapHost + "h5/help/anchor_introduce" // 主播介绍
    /**
     * The query string is part of the path suffix appended to helpBase.
     */
    private val vipPageUrl = helpBase + "690?style=notitle,nopadding"
}
