/*
 * Resizes the activity's root content view to the visible window height so the soft keyboard
 * doesn't cover it, re-checking on every global layout pass. start() resizes once right away and
 * then registers the shared listener. stop() unregisters it and sets the height back to the root
 * view's full height. Both re-fetch the tree observer when the cached one is null or no longer
 * alive, because a stale observer cannot take listener changes.
 */
package com.galvivo.ui

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.galvivo.core.Logger

class ViewResizer(activity: Activity) {

    /**
     * The first child of the android.R.id.content frame, which is the layout the activity set; it
     * is null when nothing has been set.
     */
    private val mChildOfContent: View? =
        (activity.findViewById<View>(android.R.id.content) as FrameLayout)
            .getChildAt(0)
    /**
     * The last visible height acted on, so layout passes that don't change it cost no relayout.
     */
    private var visibleHeightPrevious = 0
    var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
    var observer: ViewTreeObserver? = mChildOfContent?.viewTreeObserver

    init {
        listener = ViewTreeObserver.OnGlobalLayoutListener { resizeChildOfContent() }
    }

    private fun resizeChildOfContent() {
        runCatching {
            val childOfContent = mChildOfContent ?: throw IllegalStateException("mChildOfContent is null")
            val rect = Rect()
            childOfContent.getWindowVisibleDisplayFrame(rect)

            // On API levels above 29 the frame height is used as is; on older levels rect.top is
            // added, so a frame from 60 to 1800 counts as 1800.
            var visibleHeightCurrent: Int = if (Build.VERSION.SDK_INT > 29) {
                rect.height()
            } else {
                rect.height() + rect.top
            }

            if (visibleHeightCurrent != visibleHeightPrevious) {
                val usableHeightSansKeyboard = childOfContent.rootView.height
                // A zero root height means the view isn't measured yet; visibleHeightPrevious
                // stays as it was, so the next pass retries.
                if (usableHeightSansKeyboard == 0) return@runCatching
                val heightDifference = usableHeightSansKeyboard - visibleHeightCurrent
                // With a root of 2000 and a visible height of 1200, the difference of 800 exceeds
                // 500, so the keyboard counts as shown; both branches end with a height of 1200.
                if (heightDifference > usableHeightSansKeyboard / 4) {
                    // keyboard probably just became visible
                    childOfContent.layoutParams.height =
                        usableHeightSansKeyboard - heightDifference
                } else {
                    // keyboard probably just became hidden
                    childOfContent.layoutParams.height = visibleHeightCurrent
                }
                childOfContent.requestLayout()
                visibleHeightPrevious = visibleHeightCurrent
            }
        }.getOrElse { e ->
            Logger.d("[ViewResizer] ${e.message}")
        }
    }

    fun start() {
        resizeChildOfContent()
        // Refreshes an observer that has died since the last call.
        if (observer == null || observer?.isAlive != true) {
            observer = mChildOfContent?.viewTreeObserver
        }
        observer?.addOnGlobalLayoutListener(listener)
    }

    fun stop() {
        if (observer == null || observer?.isAlive != true) {
            observer = mChildOfContent?.viewTreeObserver
        }
        observer?.removeOnGlobalLayoutListener(listener)
        // Falls back to 0 for both the height and the stored value when the child is null.
        val usableHeightSansKeyboard = mChildOfContent?.rootView?.height
        mChildOfContent?.layoutParams?.height = usableHeightSansKeyboard ?: 0
        mChildOfContent?.requestLayout()
        visibleHeightPrevious = usableHeightSansKeyboard ?: 0
    }
}
