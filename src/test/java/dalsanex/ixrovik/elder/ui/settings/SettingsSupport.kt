package dalsanex.ixrovik.elder.ui.settings

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.elder.account2.ElderAccountApi
import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.R
import http.awaitMain
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl

/** The SMS code the stub server wrote to its log for [phone]. */
fun smsCode(phone: String): String =
    StubControl.log().map { it.asString }.last { it.startsWith("SMS code for $phone") }.substringAfterLast(' ')

fun codeCount(phone: String): Int = StubControl.log().count { it.asString.startsWith("SMS code for $phone") }

/** Runs [action] and waits for the stub server to log a new SMS code for [phone]; returns it. */
fun newCode(phone: String, action: () -> Unit): String {
    val before = codeCount(phone)
    action()
    awaitMain { codeCount(phone) > before }
    return smsCode(phone)
}

/** Logs in through the app's SMS-code calls against the stub server. */
fun login(phone: String) {
    var sent = false
    ElderAccountApi.loginWithPhone(phone, 15, null, "", "").subscribe { sent = true }
    awaitMain { sent }
    var done = false
    ElderAccountApi.loginWithVerifyCode(phone, smsCode(phone), null).subscribe { UserPrefs.saveUserInfo(it.data); done = true }
    awaitMain { done }
}

/** The latest toast's text (plain toasts and icon popups have their own text view). */
fun toastText(): String? = ShadowToast.getLatestToast()?.view?.let {
    (it.findViewById<TextView>(R.id.message) ?: it.findViewById(R.id.tips_success_msg))?.text?.toString()
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** The first view of [type] under [view]. */
fun <T : View> find(view: View, type: Class<T>): T? {
    if (type.isInstance(view)) return type.cast(view)
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
    return null
}

/** The last call on the stub server's [path] (its form and query as JSON). */
fun lastCall(path: String) = StubControl.calls(path).lastOrNull()?.asJsonObject

fun lastForm(path: String, key: String): String? =
    lastCall(path)?.getAsJsonObject("form")?.get(key)?.asString ?: lastCall(path)?.getAsJsonObject("query")?.get(key)?.asString

/** FileProvider keeps its roots per authority in a static map, built from the first test's files folder. */
fun forgetFileProviderRoots() {
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** OnlineConfigStore keeps the preferences of the first application of the test JVM; this test's own (empty) ones count. */
fun forgetOnlineConfig() {
    app.onlineconfig.OnlineConfigStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(app.onlineconfig.OnlineConfigStore, null)
}

/** The preferences stay cached across tests of this JVM: leave no user behind for the next test. */
fun forgetUser() {
    app.prefs.SharedPrefs.getPreferences("app_elder_user_info").edit().clear().commit()
}
