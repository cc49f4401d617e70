/*
 * Routes numeric publish types to activities. A static table maps each type to an activity class
 * and registers it with ActivityRouter under the type as a string, the first time the object is
 * used. jump builds the router intent, adds the type as "PT_PUBLISH_TYPE" plus an optional bundle
 * and data URI, and passes it to dispatchIntent; an unregistered type 7 opens its data with
 * ACTION_VIEW instead. jumpToUri reads publishType and a URL-decoded publishValue from a URI's
 * query and picks a branch by the shape of that value. dispatchIntent hands intents aimed at
 * HomeActivity to a running HomeActivity rather than starting them.
 */
package app.jump

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.collection.SparseArrayCompat
import dalsanex.ixrovik.elder.ui.detail.ResourceDetailsActivity
import dalsanex.ixrovik.elder.ui.download.DownloadingListActivity
import dalsanex.ixrovik.elder.ui.home.HomeActivity
import dalsanex.ixrovik.elder.ui.login.LoginActivity
import dalsanex.ixrovik.elder.ui.play.MediaPlayerActivity
import dalsanex.ixrovik.elder.ui.search.SearchActivity
import dalsanex.ixrovik.elder.ui.settings.AboutActivity
import dalsanex.ixrovik.elder.ui.settings.BindPhoneNumberActivity
import dalsanex.ixrovik.elder.ui.settings.DownloadSettingActivity
import dalsanex.ixrovik.elder.ui.settings.FontSettingActivity
import dalsanex.ixrovik.elder.ui.settings.PlayerSettingActivity
import dalsanex.ixrovik.elder.ui.settings.PrivacySettingActivity
import dalsanex.ixrovik.elder.ui.settings.ProfileSettingActivity
import dalsanex.ixrovik.elder.ui.settings.SecuritySettingActivity
import dalsanex.ixrovik.elder.ui.settings.SettingActivity
import dalsanex.ixrovik.elder.ui.user.vip.OrderListActivity
import dalsanex.ixrovik.elder.ui.user.vip.VipActivity
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import dalsanex.ixrovik.elder.utils.WebViewLauncher
import dalsanex.ixrovik.elder.utils.startIntent
import app.elder.user.WebUrls
import logging.JumpLogger
import util.IntParser
import router.ActivityRouter
import java.net.URLDecoder

/**
 *
 * @desc : PT规则跳转管理
 */
object PublishJumper {

    /**
     * Keyed by publish type, and many types share one activity; put on an existing key replaces
     * its value, so the repeated 76 is held once.
     */
    private val activityByType = SparseArrayCompat<Class<*>>()

    init {
        activityByType.put(76, HomeActivity::class.java)
        activityByType.put(76, HomeActivity::class.java)
        activityByType.put(62, HomeActivity::class.java)
        activityByType.put(64, HomeActivity::class.java)
        activityByType.put(110, HomeActivity::class.java)
        activityByType.put(65, HomeActivity::class.java)
        activityByType.put(1001, HomeActivity::class.java)
        activityByType.put(1002, HomeActivity::class.java)
        activityByType.put(1003, DownloadingListActivity::class.java)
        activityByType.put(107, HomeActivity::class.java)
        activityByType.put(140, HomeActivity::class.java)
        activityByType.put(66, HomeActivity::class.java)
        activityByType.put(133, SearchActivity::class.java)
        activityByType.put(1005, SearchActivity::class.java)
        activityByType.put(1006, SearchActivity::class.java)
        activityByType.put(0, ResourceDetailsActivity::class.java)
        activityByType.put(2, ResourceDetailsActivity::class.java)
        activityByType.put(84, MediaPlayerActivity::class.java)
        activityByType.put(27, VipActivity::class.java)
        activityByType.put(1007, OrderListActivity::class.java)
        activityByType.put(1008, LoginActivity::class.java)
        activityByType.put(1009, SettingActivity::class.java)
        activityByType.put(1010, ProfileSettingActivity::class.java)
        activityByType.put(1011, PrivacySettingActivity::class.java)
        activityByType.put(40, SecuritySettingActivity::class.java)
        activityByType.put(92, BindPhoneNumberActivity::class.java)
        activityByType.put(1012, PlayerSettingActivity::class.java)
        activityByType.put(1013, DownloadSettingActivity::class.java)
        activityByType.put(1014, FontSettingActivity::class.java)
        activityByType.put(1015, AboutActivity::class.java)
        activityByType.put(95, HomeActivity::class.java)
        activityByType.put(61, WebViewActivity::class.java)

        // Copies each entry into ActivityRouter under the type's decimal string, e.g. 1003 becomes
        // "1003"; jump and intentForType look types up with the same toString form, so both sides
        // must keep that format.
        for (index in 0 until activityByType.size()) {
            val type = activityByType.keyAt(index)
            val clazz = activityByType.valueAt(index)
            ActivityRouter.bindClass(type.toString(), clazz)
        }
    }

    private fun dispatchIntent(context: Context, intent: Intent) {
        // Inside HomeActivity, an intent that targets HomeActivity goes to the current instance's
        // handleIntent instead of being started.
        if (context is HomeActivity
            && intent.component?.className == HomeActivity::class.java.name
        ) {
            context.handleIntent(intent)
        } else {
            intent.startIntent(context)
        }
    }

    /**
     * Returns the UTF-8 decoded value, e.g. "a%24b" becomes "a$b", or an empty string with an
     * error log for null, empty or undecodable input, so callers never see null.
     */
    private fun decodeParam(param: String?): String {
        if (param.isNullOrEmpty()) {
            JumpLogger.logError("Jump:toURLDecoded error:${param}")
            return ""
        }
        try {
            return URLDecoder.decode(param, "UTF-8")
        } catch (e: Exception) {
            JumpLogger.logError("Jump:toURLDecoded error:$param", e)
        }
        return ""
    }


    /**
     * Unlike jump, this does not check canOpen before asking the router for an intent.
     */
    fun intentForType(context: Context, publishType: Int): Intent {
        return ActivityRouter.createIntent(context, publishType.toString())
    }

    /**
     * @param bundle 有需要就用这个
     * @param data 接的是h5数据
     */
    fun jump(context: Context, publishType: Int, bundle: Bundle? = null, data: Uri? = null) {

        val className = ActivityRouter
        val typeInString = publishType.toString()
        // Only types registered with the router get an intent here; all others fall to the else
        // branch.
        if (className.canOpen(typeInString)) {
            val intent = className.createIntent(context, typeInString)
            // The bundle is merged after this extra, so a bundle key of the same name overrides
            // it.
            intent.putExtra("PT_PUBLISH_TYPE", publishType)


            if (bundle != null) {
                intent.putExtras(bundle)
            }
            if (data != null) {
                intent.data = data
            }
            dispatchIntent(context, intent)
        } else {
            // Type 7 has no table entry, so it arrives here and opens data with ACTION_VIEW in a
            // new task; a failure such as no matching handler is caught and printed.
            if (7 == publishType) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, data)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                JumpLogger.logWarn("publish type：$publishType （PT没有注册！请检查！！）")
            }
        }
    }


    /**
     * 根据 uri 中的 publishType 与 publishValue 参数跳转
     */
    fun jumpToUri(context: Context, data: Uri) {
        // -1 is used when the parameter is absent and is passed as IntParser's fallback.
        val publishType =
            if (data.getQueryParameter("publishType") != null) {
                IntParser.parseInt(data.getQueryParameter("publishType"), -1)
            } else {
                -1
            }
        val publishValue = decodeParam(data.getQueryParameter("publishValue"))
        // URL values are forwarded only for types 61 and 7, with the decoded URL as intent data;
        // e.g. publishType=61 with an encoded https value opens WebViewActivity on that URL, while
        // other types are only logged.
        if (publishValue.startsWith("http")) {
            if (61 == publishType || 7 == publishType) {
                jump(context, publishType, data = Uri.parse(publishValue))
            } else {
                JumpLogger.logWarn("publish type：$publishType value:$publishValue（这是什么情况！！）")
            }
        } else {
            // Branch order decides ambiguous values: one holding both "$" and "_" takes the $
            // branch, and type 95 opens the help page only when its value has neither.
            when {
                publishValue.contains("$") -> {
                    // 参数为：$key=value。 例如：$name=John$age=30
                    val intent = intentForType(context, publishType)
                    val values =
                        publishValue.split("[$]".toRegex()).toTypedArray() // 分隔“$”
                    // For "$name=John$age=30" the split gives "", "name=John" and "age=30"; the
                    // empty first piece has fewer than two parts and is skipped, so the extras are
                    // name=John and age=30, and "a=b=c" would give key a with value b.
                    for (value in values) {
                        val k = value.split("=".toRegex()).toTypedArray() //分隔“=”
                        if (k.size < 2) continue
                        intent.putExtra(k[0], k[1])
                    }
                    intent.putExtra("PT_VALUE", publishValue)
                    intent.putExtra("PT_PUBLISH_TYPE", publishType)
                    dispatchIntent(context, intent)
                }
                publishValue.contains("_") -> {
                    // 二维参数，参数为：k1_k2，例如：abc_123
                    val intent = intentForType(context, publishType)
                    val values =
                        publishValue.split("_".toRegex()).toTypedArray() // 分隔“_”
                    // For "abc_123" PT_KEY1 is "abc" and PT_KEY2 is "123"; any third part is
                    // dropped here but kept in PT_VALUE.
                    intent.putExtra("PT_KEY1", values[0])
                    intent.putExtra("PT_KEY2", values[1])
                    intent.putExtra("PT_VALUE", publishValue)
                    intent.putExtra("PT_PUBLISH_TYPE", publishType)
                    dispatchIntent(context, intent)
                }
                publishType == 95 -> {
                    WebViewLauncher.openWebPage(WebUrls.helpIndexUrl, "帮助与反馈");
                }
                else -> {
                    // 普通参数，参数为：id，例如：12345
                    val id = IntParser.parseLong(publishValue, -1)
                    // The value is read as a Long id with -1 as fallback, so "12345" gives PT_ID
                    // 12345; an empty decoded value also ends up in this branch.
                    val intent = intentForType(context, publishType).apply {
                        putExtra("PT_ID", id)
                        putExtra("PT_PUBLISH_TYPE", publishType)
                    }
                    dispatchIntent(context, intent)
                }
            }
        }
    }

    /**
     * 想给bundle塞啥数据就用dsl
     */
    fun jumpWithBundle(context: Context, publishType: Int, function: (Bundle.() -> Unit)?) {
        // A bundle is built only when a lambda is given, so a null lambda leaves jump adding no
        // extra bundle.
        val bundle = if (function != null) Bundle().apply(function) else null
        jump(context, publishType, bundle = bundle)
    }
}
