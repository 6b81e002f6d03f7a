package com.galvivo.ui.effect

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Black at about 26% opacity: darkens what it covers while a finger is down.
 */
private val DEFAULT_TOUCH_COLOR = Color.argb(66, 0, 0, 0)

/**
 * Lays touchColor over the button's background while it is pressed (over the whole view when it
 * has no background) and calls onClick on a click.
 */
@SuppressLint("ClickableViewAccessibility")
fun TextView.setTouchEffect(touchColor: Int = DEFAULT_TOUCH_COLOR, onClick: (View) -> Unit) {
    setOnTouchListener { view, event ->
        val background = view.background?.mutate()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (background != null) background.colorFilter = PorterDuffColorFilter(touchColor, PorterDuff.Mode.SRC_ATOP)
                else view.foreground = ColorDrawable(touchColor)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (background != null) background.colorFilter = null
                else view.foreground = null
            }
        }
        // Not consumed, so the view still turns the touch into a click.
        false
    }
    setOnClickListener { onClick(it) }
}

/**
 * Tints the image with pressColor (in mode) while it is pressed; on release it takes originColor,
 * or, without one, the colour filter it had before the press. Calls onClickListener on a click.
 */
@SuppressLint("ClickableViewAccessibility")
fun ImageView.setTouchEffect(
    pressColor: Int = DEFAULT_TOUCH_COLOR,
    originColor: Int? = null,
    mode: PorterDuff.Mode = PorterDuff.Mode.SRC_ATOP,
    onClickListener: (View) -> Unit
) {
    var filterBeforePress: ColorFilter? = null
    setOnTouchListener { view, event ->
        val imageView = view as ImageView
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                filterBeforePress = imageView.colorFilter
                imageView.setColorFilter(pressColor, mode)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (originColor != null) imageView.setColorFilter(originColor)
                else imageView.colorFilter = filterBeforePress
            }
        }
        false
    }
    setOnClickListener { onClickListener(it) }
}
