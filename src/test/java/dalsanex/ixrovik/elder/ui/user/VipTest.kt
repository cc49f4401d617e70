package dalsanex.ixrovik.elder.ui.user

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.elder.user.UserPrefs
import app.vip.VipPageFragment
import com.evronia.lib.pay.server.PayServer
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.login.LoginActivity
import dalsanex.ixrovik.elder.ui.user.vip.OrderListActivity
import dalsanex.ixrovik.elder.ui.user.vip.VipActivity
import dalsanex.ixrovik.elder.ui.user.vip.VipInfoFragment
import dalsanex.ixrovik.elder.utils.PayHelper
import dalsanex.ixrovik.elder.utils.ThrottledClickListener
import http.HttpClients
import http.awaitMain
import http.awaitTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubControl
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VipTest {

    /** Each test starts and ends as a guest (the preferences are cached across tests). */
    @Before
    fun guest() = UserPrefs.clearUser()

    @After
    fun logout() {
        closeAll()
        // a user-info call still in flight would log the user in again during the next test
        awaitTrue { HttpClients.getInstance().client.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        UserPrefs.clearUser()
    }

    private val execOrder = "/yyting/pay/execOrder.action"

    private fun open(): VipActivity = start(VipActivity::class.java).also { a ->
        awaitMain { prices(a).adapter?.itemCount == 3 }
    }

    private fun prices(a: Activity): RecyclerView = a.findViewById(R.id.priceRecyclerView)

    private fun payTypes(a: Activity): RecyclerView = a.findViewById(R.id.payTypeRecyclerView)

    /** The pay button takes one tap a second by the wall clock: the test opens that window itself. */
    private fun pay(a: Activity) {
        ThrottledClickListener::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        a.findViewById<View>(R.id.paymentBtn).performClick()
    }

    /** J37: the server's prices with their cents, the pay types with the default one chosen; a guest's pay goes to login; 《会员服务协议》 shows the served page. */
    @Test
    fun vipPageShowsPricesAndSendsAGuestToLogin() {
        val a = open()
        assertEquals(listOf("19.9", "58", "198"), (0..2).map { prices(a).row(it).text(R.id.priceTV) })
        assertEquals(listOf("支付宝", "微信", "微信好友代付"), (0..2).map { payTypes(a).row(it).text(R.id.typeTV) })
        assertTrue(payTypes(a).row(1).findViewById<View>(R.id.selectedIV).isSelected)
        pay(a)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.vipProfitTV1).performClick()
        assertTrue(URL(shadowOf(a).nextStartedActivity.data.toString()).readText().contains("<title>会员服务协议</title>"))
    }

    /** J37, J40: Alipay and WeChat leave the order unpaid; once a test marks it paid, WeChat's callback makes the user VIP. */
    @Test
    fun orderStaysUnpaidUntilATestMarksItPaid() {
        login("13900000037")
        val a = open()
        val orders = StubControl.calls(execOrder).size()
        payTypes(a).row(0).performClick()
        pay(a)
        awaitMain { toastText() == "订单未支付" }
        assertEquals(orders + 1, StubControl.calls(execOrder).size())
        payTypes(a).row(1).performClick()
        pay(a)
        assertEquals("未安装微信", toastText())

        val orderNo = StubControl.log().map { it.asString }.last { it.startsWith("order ") }.split(' ')[1]
        val wxPaid = PayResp().apply { extData = orderNo; errCode = BaseResp.ErrCode.ERR_OK }
        EventBus.getDefault().post(wxPaid)
        awaitMain { toastText() == "支付失败" }
        assertFalse(UserPrefs.isVip())
        StubControl.markPaid(orderNo)
        EventBus.getDefault().post(wxPaid)
        awaitMain { UserPrefs.isVip() && a.window.decorView.text(R.id.vipTimeTV).startsWith("会员剩余") }
        assertEquals("支付成功", toastText())
    }

    /** J38: the purchase sheet opens over the screen with the prices and without the user header. */
    @Test
    fun purchaseSheetShowsThePrices() {
        val a = start(AppCompatActivity::class.java)
        PayHelper.showBuyVipDialog(a, a.supportFragmentManager)
        awaitMain { a.supportFragmentManager.findFragmentByTag("VipDailogFragment") != null }
        val sheet = a.supportFragmentManager.findFragmentByTag("VipDailogFragment") as VipPageFragment
        awaitMain { sheet.childFragmentManager.fragments.isNotEmpty() }
        val page = (sheet.childFragmentManager.fragments.single() as VipInfoFragment).requireView()
        awaitMain { page.findViewById<RecyclerView>(R.id.priceRecyclerView).adapter?.itemCount == 3 }
        assertEquals("19.9", page.findViewById<RecyclerView>(R.id.priceRecyclerView).row(0).text(R.id.priceTV))
        assertEquals(View.GONE, page.findViewById<View>(R.id.userView).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.vipRemindTV).visibility)
    }

    /** J39: the order list shows the user's orders, unpaid with the time left, paid with the pay type. */
    @Test
    fun orderListShowsTheUsersOrders() {
        login("13900000039")
        val order = PayServer.execOrder(23, 0, 1, 1990, "{}", -1, -1).blockingFirst()
        val a = start(OrderListActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        awaitMain { list.adapter?.itemCount == 1 }
        assertEquals("会员1个月", list.row(0).text(R.id.orderNameTV))
        assertEquals("19.9", list.row(0).text(R.id.orderPriceTV))
        assertEquals("剩余支付时间 00:15:00", list.row(0).text(R.id.orderCountDownTV))

        StubControl.markPaid(order.orderNo)
        PayServer.payCallback(order.orderNo, "0", 1).blockingFirst()
        val again = start(OrderListActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        awaitMain { again.adapter?.itemCount == 1 }
        assertEquals("支付宝", again.row(0).text(R.id.orderStatusTV))
        assertEquals(View.GONE, again.row(0).findViewById<View>(R.id.orderCountDownTV).visibility)
    }
}
