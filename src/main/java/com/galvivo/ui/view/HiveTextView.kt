package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The text view of the SDK's popups and buttons. Its look (font colour, size, background) comes
 * from the layout and the Hive theme.
 */
open class HiveTextView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
