/*
 * AppCompatTextView subclass that adds only the XML-inflation constructor and no behavior of its
 * own.
 */
package dalsanex.ixrovik.elder.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class DINFontTextView : AppCompatTextView {
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet)
}
