/*
 * Shows a screen reporting the VIP trial days passed in the "vipDays" extra, with enter and exit
 * transitions disabled by overridePendingTransition(0, 0). Tapping close posts ChapterIndex(2) on
 * the default EventBus and then finishes.
 */
package dalsanex.ixrovik.elder.ui.login

import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.BaseActivity
import org.greenrobot.eventbus.EventBus
import chapter.ChapterIndex

class GiftDialog : BaseActivity() {

    override fun getTrackId() = null

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_gift)
        overridePendingTransition(0, 0)
        // Falls back to 7 when the extra is absent. LoginActivity starts this screen only with a
        // positive value.
        val vipDays = intent.getIntExtra("vipDays", 7)
        val desc = "成功获得<font color='#fd4e4e'>${vipDays}天</font>体验VIP会员"
        findViewById<TextView>(R.id.tv_desc_2).text = Html.fromHtml(desc)
        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            EventBus.getDefault().post(ChapterIndex(2))
            finish()
        }
    }
}
