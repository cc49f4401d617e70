/*
 * Draws a title bar with a title text, a text-search entry and a speech-search entry, all inflated
 * from title_home_layout and then styled from XML attributes. A tap on either entry goes through
 * the replaceable onClickSearchListener callback. The default callback opens SearchActivity
 * directly for text search. For speech search it first needs the host activity in the activity
 * field and the RECORD_AUDIO permission. Without the permission, it shows a non-cancelable
 * explanation dialog and requests the permission at runtime before opening the same screen. Views
 * must be inflated before attributes are applied, since both steps touch the same lateinit fields.
 */
package dalsanex.ixrovik.elder.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import dalsanex.ixrovik.elder.permission.rxpermissions.RxPermissionRequester
import dalsanex.ixrovik.elder.ui.search.SearchActivity
import dalsanex.ixrovik.elder.utils.MessageToast
import dialog.ElderDialog
import app.res.ids.StyleableIds

class HomeTitleView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    private lateinit var titleContent: TextView
    private lateinit var titleTextSearch: ImageView
    private lateinit var titleSpeechSearch: ImageView
    private lateinit var titleTextSearchIcon: ImageView
    private lateinit var titleTextSearchHint: TextView
    /**
     * Default click handler. Assigning another lambda replaces both search paths, and assigning
     * null makes both taps do nothing. SearchType.Text opens SearchActivity. Every other type is
     * treated as speech search.
     */
    var onClickSearchListener: ((type: SearchType) -> Unit)? = {
        when (it) {
            SearchType.Text -> {
                context.startActivity(Intent(context, SearchActivity::class.java).also {
                    // A context that is not an Activity, such as the application context, needs
                    // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                    if (context !is Activity) {
                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                })
            }
            else -> {
                // The speech path uses the activity field, not the view context, so it does
                // nothing until the host assigns activity.
                activity?.let {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.RECORD_AUDIO
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // The "search_type" extra set to 2 is built the same way in both granted
                        // paths, so a change to the key or value has to be made in both places.
                        val bundle = Bundle()
                        bundle.putInt("search_type", 2)
                        val intent = Intent(it, SearchActivity::class.java)
                        intent.putExtras(bundle)
                        it.startActivity(intent)
                    } else {
                        // The dialog cannot be dismissed by back or an outside tap. Only the
                        // second button has a handler. That handler casts the activity to
                        // FragmentActivity, so a plain Activity here throws ClassCastException.
                        ElderDialog.MessageBuilder(context)
                            .setTitle("权限申请说明")
                            .setMessage("悦声阅读将请求麦克风权限用于语音搜索等功能。")
                            .setCancelable(false)
                            .addButton("不同意")
                            .addButton("同意") { dialog: ElderDialog ->
                                RxPermissionRequester(it as FragmentActivity)
                                    .request(Manifest.permission.RECORD_AUDIO)
                                    .subscribe { granted ->
                                        if (granted) {
                                            val bundle = Bundle()
                                            bundle.putInt("search_type", 2)
                                            val intent = Intent(it, SearchActivity::class.java)
                                            intent.putExtras(bundle)
                                            it.startActivity(intent)
                                        } else {
                                            // When the request is denied, the toast uses the
                                            // activity's base context. The toast text is read from
                                            // this view's resources.
                                            it.baseContext?.let { baseContext ->
                                                MessageToast.showMessage(
                                                    baseContext,
                                                    this@HomeTitleView.resources.getString(
                                                        dalsanex.ixrovik.elder.R.string.permission_not_grant
                                                    )
                                                )
                                            }
                                        }
                                    }
                            }.build().show()
                    }
                }
            }
        }
    }
    /**
     * Host activity for speech search, used both to start SearchActivity and to request the
     * permission. It must be set by the caller.
     */
    var activity: Activity? = null

    /**
     * initViews must run first, because applyAttributes writes into the child views that it looks
     * up.
     */
    init {
        initViews()
        applyAttributes(attributeSet, defStyleAttr)
    }

    /**
     * 应用属性
     * @param attributeSet AttributeSet
     */
    private fun applyAttributes(attributeSet: AttributeSet?, defStyleAttr: Int) {
        // Indices follow the StyleableIds.homeTitleAttrs order. 0 is the title, 1 the speech icon, 2
        // the speech tint, 3 the hint, 4 the text-search icon and 5 its tint. Each is applied only
        // when present, so layout defaults stay otherwise.
        context.obtainStyledAttributes(attributeSet, StyleableIds.homeTitleAttrs, defStyleAttr, 0).also {
            it.getString(0)?.also { title ->
                titleContent.setText(title)
            }
            it.getDrawable(4)?.also { drawable ->
                titleTextSearchIcon.setImageDrawable(drawable)
            }
            it.getString(3)?.also { hint ->
                titleTextSearchHint.text = hint
            }
            it.getDrawable(1)?.also { drawable ->
                titleSpeechSearch.setImageDrawable(drawable)
            }
            it.getColorStateList(5)?.also { color ->
                ImageViewCompat.setImageTintList(titleTextSearchIcon, color)
            }
            it.getColorStateList(2)?.also { color ->
                ImageViewCompat.setImageTintList(titleSpeechSearch, color)
            }
        }.recycle()
    }

    /**
     * Inflates the layout with this view as the attached parent, then resolves each child by id.
     * The text-search tap target is the title_text_search image. The speech tap target is the
     * surrounding title_speech_search_layout rather than its icon.
     */
    private fun initViews() {
        inflate(context, dalsanex.ixrovik.elder.R.layout.title_home_layout, this)
        titleContent = findViewById(dalsanex.ixrovik.elder.R.id.title_content)
        titleTextSearch = findViewById(dalsanex.ixrovik.elder.R.id.title_text_search)
        titleSpeechSearch = findViewById(dalsanex.ixrovik.elder.R.id.title_speech_search)
        titleTextSearchIcon = findViewById(dalsanex.ixrovik.elder.R.id.title_text_search_icon)
        titleTextSearchHint = findViewById(dalsanex.ixrovik.elder.R.id.title_text_search_hint)
        titleTextSearch.setOnClickListener {
            onClickSearchListener?.invoke(SearchType.Text)
        }
        findViewById<View>(dalsanex.ixrovik.elder.R.id.title_speech_search_layout).setOnClickListener {
            onClickSearchListener?.invoke(SearchType.Speech)
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload, so both update the same
     * TextView.
     */
    fun setTitleContent(titleResId: Int) {
        setTitleContent(resources.getString(titleResId))
    }

    fun setTitleContent(title: String) {
        titleContent.text = title
    }
}
