/*
 * Converting the HTML to plain text drops all of its markup, so the single span set here is the
 * only styling. LinkMovementMethod is what lets taps reach that span.
 */
package j

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

object TextLinkHelper {

    /** Makes the first `link` inside the (HTML) `full` text clickable, in `color` and `textSizePx`. */
    fun setClickableText(tv: TextView, full: String, link: String, color: Int, textSizePx: Int, onClick: (View) -> Unit) {
        val text = HtmlCompat.fromHtml(full, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        val spannable = SpannableString(text)
        // If link is absent, the plain text is still shown with no span. An empty link matches at
        // 0 and gives a zero-length span.
        val start = text.indexOf(link)
        if (start >= 0) {
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(widget)
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    // Only the link's characters take this pixel size and color, with no
                    // underline.
                    ds.textSize = textSizePx.toFloat()
                    ds.isUnderlineText = false
                }
            }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tv.text = spannable
        tv.movementMethod = LinkMovementMethod.getInstance()
    }
}
