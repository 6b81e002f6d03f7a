package com.galvivo.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

/**
 * An image button that shows its "off" image while pressed and its "on" image at rest. Without an
 * off image, the press shows as a lowered alpha. A click reaches the [OnClickedListener].
 */
open class HiveAnimationButton : ImageView {

    fun interface OnClickedListener {
        fun onClick()
    }

    /**
     * What the button shows once the finger is lifted: at once the on image again, or first the
     * off image for [OFF_ANIMATION_MILLIS], so that even a short tap is seen.
     */
    enum class ActionUpAnimationType {
        USE_ON_ANIMATION,
        USE_OFF_ANIMATION
    }

    private var onAnimationResourcesId = 0
    private var offAnimationResourcesId = 0
    private var actionUpEventType = ActionUpAnimationType.USE_ON_ANIMATION
    private var onClickedListener: OnClickedListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val showOn = Runnable { showOnState() }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        isClickable = true
        setOnClickListener { onClickedListener?.onClick() }
    }

    fun setOnClickedListener(listener: OnClickedListener?) {
        onClickedListener = listener
    }

    fun setOnAnimationResourcesId(resId: Int) {
        onAnimationResourcesId = resId
    }

    fun setOffAnimationResourcesId(resId: Int) {
        offAnimationResourcesId = resId
    }

    fun setActionUpEventType(type: ActionUpAnimationType) {
        actionUpEventType = type
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isEnabled) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mainHandler.removeCallbacks(showOn)
                    showOffState()
                }
                MotionEvent.ACTION_UP -> {
                    if (actionUpEventType == ActionUpAnimationType.USE_OFF_ANIMATION) {
                        mainHandler.postDelayed(showOn, OFF_ANIMATION_MILLIS)
                    } else {
                        showOnState()
                    }
                }
                MotionEvent.ACTION_CANCEL -> showOnState()
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        mainHandler.removeCallbacks(showOn)
        super.onDetachedFromWindow()
    }

    private fun showOffState() {
        if (offAnimationResourcesId != 0) setImageResource(offAnimationResourcesId)
        else alpha = PRESSED_ALPHA
    }

    private fun showOnState() {
        if (onAnimationResourcesId != 0) setImageResource(onAnimationResourcesId)
        alpha = 1f
    }

    private companion object {
        const val OFF_ANIMATION_MILLIS = 100L
        const val PRESSED_ALPHA = 0.5f
    }
}
