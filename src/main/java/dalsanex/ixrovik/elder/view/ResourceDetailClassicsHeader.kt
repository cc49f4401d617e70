/*
 * Refresh header that passes the white color resource id to setTextColor before letting the
 * superclass's initView run.
 */
package dalsanex.ixrovik.elder.view

import android.content.Context
import android.util.AttributeSet

/**
 * 资源详情页面刷新头
 */
class ResourceDetailClassicsHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ClassicsHeader(context, attrs, defStyleAttr) {

    override fun initView(context: Context) {
        setTextColor(dalsanex.ixrovik.elder.R.color.white)
        super.initView(context)
    }
}
