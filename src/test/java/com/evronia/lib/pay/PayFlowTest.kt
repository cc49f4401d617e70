/*
 * Runs both payment paths against the stub server. An Alipay order is created and reported unpaid.
 * WeChat pay without WeChat installed reports that and places no order. payCallback reports
 * success only after the stub marks the order paid.
 */
package com.evronia.lib.pay

import android.app.Activity
import android.os.Looper
import com.evronia.lib.pay.alipay.AliPay
import com.evronia.lib.pay.data.PayNoticeResult
import com.evronia.lib.pay.data.PayParams
import com.evronia.lib.pay.server.PayServer
import com.evronia.lib.pay.trade.IPayListener
import com.evronia.lib.pay.wxpay.WxPay
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubControl

/** J37: server orders through the Alipay stand-in and WeChat pay stay unpaid; only a test marks one paid. */
@RunWith(RobolectricTestRunner::class)
class PayFlowTest {

    private val results = ArrayList<PayNoticeResult>()
    private val listener = object : IPayListener {
        override fun callback(result: PayNoticeResult) {
            results.add(result)
        }

        override fun payContractResult(orderNo: String?, type: Int) {}
    }
    /**
     * Each test gets a fresh activity, since JUnit builds a new instance of the class for each
     * test.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun ioInline() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun alipayOrderIsMadeAndStaysUnpaid() {
        val orders = StubControl.calls("/yyting/pay/execOrder.action").size()
        AliPay().submit(activity, PayParams(23, 1, 1990, "{}"), listener)
        // Idling the main looper delivers any callback queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(orders + 1, StubControl.calls("/yyting/pay/execOrder.action").size())
        // single() also asserts that the listener was called exactly once.
        assertEquals(4000, results.single().status)
        assertEquals("订单未支付", results.single().msg)
    }

    @Test
    fun wechatPayWithoutWechatReportsIt() {
        val orders = StubControl.calls("/yyting/pay/execOrder.action").size()
        WxPay().submit(activity, PayParams(23, 1, 1990, "{}"), listener)
        assertEquals("未安装微信", results.single().msg)
        // The order count is unchanged, so no order went to the server.
        assertEquals(orders, StubControl.calls("/yyting/pay/execOrder.action").size())
    }

    @Test
    fun onlyATestMarkedOrderIsPaid() {
        val order = PayServer.execOrder(23, 0, 1, 1990, "{}", -1, -1).blockingFirst()
        // Before the stub marks the order, the callback query reports it unpaid.
        assertFalse(PayServer.payCallback(order.orderNo, "0", 71).blockingFirst().orderStatusSuccess())
        StubControl.markPaid(order.orderNo)
        assertTrue(PayServer.payCallback(order.orderNo, "0", 71).blockingFirst().orderStatusSuccess())
    }
}
