package dalsanex.ixrovik.elder.ui.login

import android.widget.TextView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.utils.InputValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun toastText() =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tips_success_msg).text.toString()

    @Test
    fun invalidPhoneShowsItsMessage() {
        assertFalse(InputValidator.validatePhone(""))
        assertEquals("请输入手机号", toastText())
        assertFalse(InputValidator.validatePhone("12812345678"))
        assertEquals("手机号格式不正确", toastText())
        assertTrue(InputValidator.validatePhone("13812345678"))
    }
}
