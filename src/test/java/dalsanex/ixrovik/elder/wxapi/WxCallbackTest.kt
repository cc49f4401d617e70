/*
 * Checks that the WeChat pay and share entry activities pass each response on over the default
 * EventBus and then finish. The test class subscribes itself, collects every delivered event in
 * one list, and unregisters after each test. Each test registers first, then builds the activity
 * and calls its onResp directly.
 */
package dalsanex.ixrovik.elder.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import dalsanex.ixrovik.elder.model.ShareState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J40: the WeChat entry activities hand each result on over EventBus and close. */
@RunWith(RobolectricTestRunner::class)
class WxCallbackTest {

    /**
     * Holds every event that either subscriber gets, in order of arrival; single() then proves
     * exactly one was delivered.
     */
    private val received = ArrayList<Any>()

    @Subscribe
    fun onResp(resp: BaseResp) {
        received.add(resp)
    }

    /**
     * Because it is sticky, this subscriber also gets a ShareState posted with postSticky before
     * registration.
     */
    @Subscribe(sticky = true)
    fun onShare(state: ShareState) {
        received.add(state)
    }

    @After
    fun unregister() {
        // The default bus is process-wide, so a test instance left registered, or a sticky event
        // left behind, would reach later tests.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun payResultIsHandedOn() {
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        val resp = PayResp().apply { extData = "NO1"; errCode = BaseResp.ErrCode.ERR_OK }
        activity.onResp(resp)
        // Same instance, not merely an equal one.
        assertSame(resp, received.single())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareResultIsHandedOn() {
        EventBus.getDefault().register(this)
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        activity.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertTrue(received.any { it is ShareState })
        assertTrue(activity.isFinishing)
    }
}
