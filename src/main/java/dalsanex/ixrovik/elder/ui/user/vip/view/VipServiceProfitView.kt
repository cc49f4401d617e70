/*
 * Lists VIP rights in a RecyclerView and shows a description text whose first HTML anchor becomes
 * a styled, clickable phrase. bindData finds the anchor's URL and title with a regex and turns the
 * whole description into plain text. highlightLink then finds the title in that text and adds
 * color, weight or font, and click spans to it. A click opens WebViewActivity with the URL as its
 * data.
 */
package dalsanex.ixrovik.elder.ui.user.vip.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dalsanex.ixrovik.core.font.FontUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.user.vip.model.VipPageInfo
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import vip.ui.adapter.VipRightsAdapter
import java.util.regex.Pattern

class VipServiceProfitView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var protocolContent: TextView
    /**
     * Matches only a single-quoted href; group 1 is the URL and group 2 the link text, and neither
     * may contain '>'.
     */
    private val linkPattern = "<a\\s*href='([^>]+)'>([^>]+)</a>"

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_service_profit, this)
        recyclerView = findViewById(R.id.recyclerView)
        protocolContent = findViewById(R.id.protocolContentTV)
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            // Tells the RecyclerView that adapter changes do not change its own size.
            setHasFixedSize(true)
        }
    }

    private fun highlightLink(
        text: String,
        link: String,
        linkText: String,
        color: Int
    ): SpannableString {
        // Only the first occurrence of linkText is styled; if it is absent, text is left unstyled.
        val linkIndex = text.indexOf(linkText)
        // When linkText is absent, end is meaningless, but the return below happens before it is
        // used.
        val end = linkIndex + linkText.length
        val spannableStr = SpannableString(text)
        if (linkIndex < 0) return spannableStr
        spannableStr.setSpan(
            ForegroundColorSpan(color),
            linkIndex,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val typeface = FontUtils.getDefaultTypeface(context)
        // 默认字体及 Android 9.0 以下使用加粗样式，其余使用 TypefaceSpan 设置字体
        if (typeface == Typeface.DEFAULT) {
            val resId = StyleSpan(Typeface.BOLD)
            spannableStr.setSpan(resId, linkIndex, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // TypefaceSpan(Typeface) exists only from API 28, which is why this branch checks the
            // version; the NORMAL style keeps the custom font unbolded.
            val resId = StyleSpan(Typeface.NORMAL)
            spannableStr.setSpan(resId, linkIndex, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val typefaceSpan = TypefaceSpan(typeface)
            spannableStr.setSpan(typefaceSpan, linkIndex, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            val resId = StyleSpan(Typeface.BOLD)
            spannableStr.setSpan(resId, linkIndex, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        spannableStr.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The link string is parsed into a Uri and passed as the intent data, and the
                // view's own context starts the activity.
                val intent = Intent(context, WebViewActivity::class.java)
                intent.data = Uri.parse(link)
                context.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Leaving out super keeps the link color from overriding the ForegroundColorSpan
                // color and drops the default underline.
                ds.isUnderlineText = false
            }
        }, linkIndex, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableStr
    }

    fun bindData(vipRights: List<VipPageInfo.VipRights>, desc: String) {
        recyclerView.adapter = VipRightsAdapter(vipRights)
        // Only the first anchor in desc is used; any later anchor stays plain text.
        val matcher = Pattern.compile(linkPattern).matcher(desc)
        var linkUrl = ""
        var linkTitle = ""
        if (matcher.find()) {
            linkUrl = matcher.group(1)
            // The title is HTML-decoded so it matches the decoded description; for example,
            // "A&amp;B" becomes "A&B".
            linkTitle = Html.fromHtml(matcher.group(2)).toString()
        }
        // In the link branch only this Spanned's text is kept, so its other HTML formatting is
        // lost; the fallback branch keeps it.
        val desc = Html.fromHtml(desc)
        // Needed so taps reach the ClickableSpan; without it the link cannot be clicked.
        protocolContent.movementMethod = LinkMovementMethod.getInstance()
        if (linkUrl.isEmpty() || linkTitle.isEmpty())
            protocolContent.text = desc
        else {
            val color = Color.parseColor("#333332")
            protocolContent.text = highlightLink(desc.toString(), linkUrl, linkTitle, color)
        }
    }
}
