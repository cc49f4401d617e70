/*
 * Header view that shows the user's login and VIP status from UserPrefs. Setup inflates the
 * layout, finds the views, fills them once through refreshUserInfo and links the expense text to
 * the order list. refreshUserInfo is public, so the owner must call it again to show later login
 * or VIP changes. A logged-out state hands the unlogged label to OneKeyLoginHelper, which needs
 * the view's context to be an Activity.
 */
package dalsanex.ixrovik.elder.ui.user.vip.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.elder.user.UserPrefs
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.login.OneKeyLoginHelper
import dalsanex.ixrovik.elder.ui.user.vip.OrderListActivity
import dalsanex.ixrovik.elder.utils.startIntent
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class VipUserView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {
    private lateinit var loginLayout: View
    private lateinit var unLoginText: TextView
    private lateinit var userNameText: TextView
    private lateinit var vipLabelIcon: ImageView
    private lateinit var userIcon: ImageView
    private lateinit var vipTimeText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_user, this)
        loginLayout = findViewById(R.id.loginLayout)
        unLoginText = findViewById(R.id.unLoginTV)
        userNameText = findViewById(R.id.userNameTV)
        vipLabelIcon = findViewById(R.id.vipLabelIV)
        userIcon = findViewById(R.id.userIconIV)
        vipTimeText = findViewById(R.id.vipTimeTV)
        refreshUserInfo()
        // The clicked view is passed on but openOrderList does not use it.
        findViewById<TextView>(R.id.expenseTV).setOnClickListener { view -> openOrderList(context, view) }
    }

    private fun openOrderList(context: Context, view: View) {
        val intent = Intent(context, OrderListActivity::class.java)
        intent.startIntent(context)
    }

    fun refreshUserInfo() {
        if (UserPrefs.isLoggedIn()) {
            val info = UserPrefs.getUserInfo()
            unLoginText.isVisible = false
            loginLayout.isVisible = true
            userNameText.text = info.nickname
            // Three outcomes: a VIP with vipDay 0 or less gets the expired message and no label, a
            // VIP with positive days gets the label and a formatted day count, and a non-VIP gets
            // the not-opened message.
            if (UserPrefs.isVip()) {
                val vipDay = info.vipDay
                if (vipDay <= 0) {
                    vipLabelIcon.isVisible = false
                    vipTimeText.text = "您的会员已过期"
                } else {
                    vipLabelIcon.isVisible = true
                    // The string resource takes vipDay as a format argument and is parsed as HTML,
                    // so it may carry markup.
                    vipTimeText.text = Html.fromHtml(context.getString(R.string.user_vip_time_text, vipDay))
                }
            } else {
                vipTimeText.text = "您尚未开通会员"
                vipLabelIcon.isVisible = false
            }
            // Glide.with(this) ties the request to this view; the default head shows while loading
            // and when the cover fails.
            Glide.with(this)
                .load(info.cover)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.icon_default_head)
                .error(R.drawable.icon_default_head)
                .into(userIcon)
        } else {
            unLoginText.visibility = View.VISIBLE
            loginLayout.visibility = View.GONE
            // The cast throws if the view was inflated with a non-Activity context.
            OneKeyLoginHelper.start(context as Activity, unLoginText)
        }
    }
}
