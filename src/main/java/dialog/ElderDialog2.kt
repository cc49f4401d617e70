/*
 * Shows a confirm dialog with a title, a message and up to two buttons, configured through the
 * nested Builder, which copies its fields into a new dialog. All views are built in onCreate from
 * those fields, so the fields must be set before the dialog is first shown. In large-text mode the
 * message is parsed for url tags that become clickable spans opening a web page, and font sizes
 * are enlarged. Button clicks go to a ClickListener if one is set, otherwise to a lambda, and the
 * dialog is not dismissed automatically.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.util.StringUtils
import dalsanex.ixrovik.elder.R
import dalsanex.ixrovik.elder.ui.web.WebViewActivity
import dalsanex.ixrovik.elder.ui.web.WebViewActivity2
import dalsanex.ixrovik.elder.view.TextViewFixTouchConsumeNew
import java.util.regex.Pattern

/***
 * 长辈模式弹窗dialog
 */
class ElderDialog2(context: Context) :
    Dialog(context, R.style.DialogStyle) {
    private var title = ""
    private var message = ""
    /**
     * A null or empty value hides the left button; the Builder passes a non-empty default, so the
     * button is hidden only after clearLeftButton or when an empty title is given.
     */
    private var leftText: String? = null
    /**
     * Used only when the dialog is made without the Builder, since build overwrites it with the
     * Builder's own default.
     */
    private var rightText = "确认"
    private var leftListener: ClickListener? = null
    private var rightListener: ClickListener? = null
    /**
     * Called only when no leftListener is set, because the listener takes precedence.
     */
    private var leftAction: ((Dialog) -> Unit)? = null
    private var rightAction: ((Dialog) -> Unit)? = null
    /**
     * Turns on link parsing and larger fixed sizes; when false the message is shown verbatim, with
     * any tags left in.
     */
    private var largeText = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_elder, null)
        val ttv = view.findViewById<TextView>(R.id.dialog_title)
        val contentTv = view.findViewById<TextView>(R.id.dialog_message)
        val leftBtn = view.findViewById<TextView>(R.id.dialog_button_left)
        val rightBtn = view.findViewById<TextView>(R.id.dialog_button_right)
        ttv.text = title
        // Sizes are given in dip, so they do not follow the system font scale.
        if (largeText) {
            applyUrlSpans(contentTv, message)
            contentTv.gravity = Gravity.START
            ttv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        } else {
            contentTv.text = message
        }
        if (TextUtils.isEmpty(leftText)) {
            leftBtn.visibility = View.GONE
        } else {
            leftBtn.visibility = View.VISIBLE
            leftBtn.text = leftText
            leftBtn.setOnClickListener { v -> handleLeftClick(v) }
        }
        rightBtn.text = rightText
        rightBtn.setOnClickListener { v -> handleRightClick(v) }
        // Taps outside do not close the dialog.
        setCanceledOnTouchOutside(false)
        setContentView(view)
        // Runs after setContentView, so the window spans the full width and wraps its height
        // around the inflated content.
        applyFullWidth()
    }

    private fun applyUrlSpans(contentTv: TextView, message: String) {
        var message = message
        // Matches <url=ADDRESS>LABEL</url> case-insensitively; neither part may contain #, < or >.
        val pUrl = Pattern.compile("<url=([^#<>]+)>([^#<>]+)</url>", Pattern.CASE_INSENSITIVE)
        val style = SpannableStringBuilder(message)
        var matcher = pUrl.matcher(message)
        // After each replacement the matcher is rebuilt over the shortened text and searches from
        // the start, so match offsets always line up with the builder. Example: "a<url=x>b</url>c"
        // matches at 1..15 and becomes "abc", with a span on 1..2.
        while (matcher.find()) {
            val start = matcher.start(0)
            val end = matcher.end(0)
            val url = matcher.group(1)
            val txt = matcher.group(2)
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(txt)) continue
            style.replace(start, end, txt)
            // The span covers only the label. Earlier labels have already lost their tags, so each
            // new match lies after them and does not shift their spans. largeText is always true
            // here, so every span opens the second web page.
            style.setSpan(UrlClickSpan(context, url, largeText), start, (start + txt.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            message = style.toString()
            matcher = pUrl.matcher(message)
        }
        contentTv.text = style
        // A link-aware movement method handles taps on the spans, and the view itself is made
        // non-focusable.
        contentTv.movementMethod = TextViewFixTouchConsumeNew.LinkTouchMovementMethod.obtain()
        contentTv.isFocusable = false
        contentTv.isClickable = false
        contentTv.setOnClickListener { v: View? -> }
    }

    /**
     * The listener wins over the lambda, and with neither set a tap does nothing. The dialog is
     * passed in, so the callback decides whether to dismiss it.
     */
    private fun handleLeftClick(v: View) {
        if (leftListener != null) leftListener!!.onClick2(this)
        else if (leftAction != null) leftAction!!.invoke(this)
    }

    private fun handleRightClick(v: View) {
        if (rightListener != null) rightListener!!.onClick2(this)
        else if (rightAction != null) rightAction!!.invoke(this)
    }

    private fun applyFullWidth() {
        val params = window!!.attributes
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface ClickListener {
        /**
         * 点击事件
         */
        fun onClick2(dialog: Dialog?)
    }

    /**
     * The Builder's defaults differ from the dialog's: both button texts are non-empty, so both
     * buttons show unless clearLeftButton is called.
     */
    class Builder(private val context: Context) {
        private var title = ""
        private var message = ""
        private var leftText = "确认"
        private var rightText = "取消"
        private var leftListener: ClickListener? = null
        private var rightListener: ClickListener? = null
        private var leftAction: ((Dialog) -> Unit)? = null
        private var rightAction: ((Dialog) -> Unit)? = null
        private var largeText = false

        /***
         * 设置标题
         *
         * @param title 标题
         */
        fun setTitleText(title: String): Builder {
            this.title = title
            return this
        }

        /***
         * 设置内容
         *
         * @param message 内容
         */
        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * 清空左边按钮相关信息
         */
        fun clearLeftButton(): Builder {
            // Clears only the text and the listener; a lambda set with setLeftAction stays, but
            // the left button is hidden.
            leftText = ""
            leftListener = null
            return this
        }

        /***
         * 设置左边按钮信息
         *
         * @param title               按钮标题
         * @param onLeftClickListener 按钮点击后的回调
         */
        fun setLeftButton(title: String, onLeftClickListener: ClickListener): Builder {
            // If both a listener and an action are set, both are kept, and only the listener is
            // called.
            leftText = title
            leftListener = onLeftClickListener
            return this
        }

        /***
         * 设置左边按钮信息并指定点击事件，Kotlin 可直接通过 Lambda 传递处理逻辑
         *
         * @param title       按钮标题
         * @param leftAction  点击事件回调
         */
        fun setLeftAction(title: String, leftAction: ((Dialog) -> Unit)?): Builder {
            leftText = title
            this.leftAction = leftAction
            return this
        }

        /***
         * 设置右边按钮信息
         *
         * @param title               按钮标题
         * @param onRightClickListener 按钮点击后的回调
         */
        fun setRightButton(title: String, onRightClickListener: ClickListener): Builder {
            rightText = title
            rightListener = onRightClickListener
            return this
        }

        /***
         * 设置右边按钮信息并指定点击事件，Kotlin 可直接通过 Lambda 传递处理逻辑
         *
         * @param title       按钮标题
         * @param rightAction 点击事件回调
         */
        fun setRightAction(title: String, rightAction: ((Dialog) -> Unit)?): Builder {
            rightText = title
            this.rightAction = rightAction
            return this
        }

        fun setLargeText(largeText: Boolean): Builder {
            this.largeText = largeText
            return this
        }

        /***
         * 构建ElderDialog2
         */
        fun build(): ElderDialog2 {
            // Each build creates a new dialog from the current values, so one Builder can produce
            // several independent dialogs.
            val dialog = ElderDialog2(context)
            dialog.title = title
            dialog.message = message
            dialog.leftText = leftText
            dialog.rightText = rightText
            dialog.largeText = largeText
            dialog.leftListener = leftListener
            dialog.rightListener = rightListener
            dialog.leftAction = leftAction
            dialog.rightAction = rightAction
            return dialog
        }
    }

    /**
     * useSecondPage selects WebViewActivity2 instead of WebViewActivity. The URL is passed as
     * intent data, and the need_share extra is set to false.
     */
    class UrlClickSpan(private val context: Context, private val mUrl: String, private val useSecondPage: Boolean) : ClickableSpan() {
        override fun onClick(widget: View) {
            try {
                val intent = if (useSecondPage) {
                    Intent(context, WebViewActivity2::class.java)
                } else {
                    Intent(context, WebViewActivity::class.java)
                }
                // NEW_TASK lets the activity start from a non-Activity context; any failure to
                // start it is printed and ignored.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse(mUrl)
                intent.putExtra("need_share", false)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            // Gives links a fixed color instead of the theme link color.
            ds.color = Color.parseColor("#507daf")
            // 去掉下划线
            ds.isUnderlineText = false
        }
    }

}
