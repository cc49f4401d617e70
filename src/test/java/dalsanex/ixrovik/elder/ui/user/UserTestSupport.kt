package dalsanex.ixrovik.elder.ui.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.elder.account2.ElderAccountApi
import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.R
import http.awaitMain
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.StubControl

/** The first value of a request whose answer comes on the main thread. */
fun <T : Any> io.reactivex.Observable<T>.awaitFirst(): T {
    var value: T? = null
    val d = subscribe({ value = it }, { throw AssertionError(it) })
    awaitMain { value != null }
    d.dispose()
    return value!!
}

/** Logs in as the login screen does, with the SMS code the stub server wrote to its log. */
fun login(phone: String) {
    ElderAccountApi.loginWithPhone(phone, 15, null, "", "").awaitFirst()
    val code = StubControl.log().map { it.asString }.last { it.startsWith("SMS code for $phone") }.substringAfterLast(' ')
    UserPrefs.saveUserInfo(ElderAccountApi.loginWithVerifyCode(phone, code, null).awaitFirst().data)
}

private val started = ArrayList<ActivityController<*>>()

/** Starts the activity; closeAll() ends it, so that its screens leave EventBus. */
fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

fun closeAll() {
    started.forEach { it.pause().stop().destroy() }
    started.clear()
}

/** An activity holding the fragment, as the screens that host it do. */
fun host(fragment: Fragment): AppCompatActivity {
    val activity = start(AppCompatActivity::class.java)
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}

/** The list laid out at phone size, so that its rows exist. */
fun RecyclerView.laidOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return this
}

fun RecyclerView.row(position: Int): View = laidOut().findViewHolderForAdapterPosition(position)!!.itemView

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun toastText(): String {
    val view = ShadowToast.getLatestToast()?.view ?: return ""
    return (view.findViewById<TextView>(R.id.tips_success_msg) ?: view.findViewById<TextView>(R.id.message)).text.toString()
}
