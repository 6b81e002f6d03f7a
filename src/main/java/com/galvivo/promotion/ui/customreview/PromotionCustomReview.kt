/*
 * Shows a full-screen custom review prompt inside a HiveUiActivity and reports the user's choice
 * through a PromotionCustomReviewListener. show stores the listener and launches the activity with
 * this object as its lifecycle handler. onCreate then builds the title, the body, two buttons, the
 * close icon and a portrait or landscape image from the CustomReview data. Each button reports its
 * own callback and finishes the activity, while back presses and unexpected destruction report
 * onNext. Configuration changes recreate the activity, and isRecreated() keeps onDialogShow and
 * the fallback onNext from firing a second time.
 */
package com.galvivo.promotion.ui.customreview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.R
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveTextView
import kotlin.math.roundToInt

class PromotionCustomReview(
    private val parentActivity: Activity,
    private val customReview: CustomReview
) : OnActivityLifecycle() {

    private val TAG = PromotionCustomReview::class.java.simpleName

    /**
     * Divides pixels by the density scale densityDpi / DENSITY_DEFAULT (160). For example, 42 px
     * at 480 dpi gives 42 / 3 = 14.
     */
    private fun convertPxToDp(context: Context, px: Float): Float {
        val displayMetrics = context.resources.displayMetrics
        return px / (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    private var listener: PromotionCustomReviewListener? = null
    /**
     * Set in onCreate and read by show, so this instance does not launch a second activity.
     */
    private var isShowing = false

    fun isShowing(): Boolean {
        return isShowing
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d(TAG, "onConfigurationChanged()")
        // Rebuilds the activity so onCreate inflates the layout again and picks the image for the
        // new orientation.
        activity.recreate()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d(TAG, "onCreate()")
        isShowing = true

        activity.setContentView(R.layout.hive_promotion_custom_review)

        val titleTextView: HiveTextView? = activity.findViewById(R.id.titleTextView)
        titleTextView?.text = customReview.title

        val bodyTextView: HiveTextView? = activity.findViewById(R.id.bodyTextView)
        bodyTextView?.text = customReview.msg

        val leftButton: HiveTextView? = activity.findViewById(R.id.leftButton)
        leftButton?.apply {
            //auto size
            runCatching {
                val leftButtonDp = convertPxToDp(activity, this.textSize) // TextView 글자 사이즈를 Dp단위로 변환하여 Float 값으로 리턴한다.
                // Lets the button text shrink to at most 70% of its layout size. With a 14 dp size
                // the range is round(9.8) = 10 to 14, applied as sp in 1-unit steps. Any failure
                // is only logged, and the button keeps its fixed size.
                val minTextSize = (leftButtonDp * 0.7).roundToInt()
                val maxTextSize = leftButtonDp.roundToInt()
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    minTextSize,
                    maxTextSize,
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
            }.onFailure {
                Logger.w("TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
            }
            text = customReview.customButtonMsg

            // The custom button reports onCustom and then closes the screen.
            this.setTouchEffect {
                listener?.onCustom()
                activity.finish()
            }
        }

        val rightButton: HiveTextView? = activity.findViewById(R.id.rightButton)
        rightButton?.apply {
            //auto size
            runCatching {
                val rightButtonDp = convertPxToDp(activity, this.textSize) // TextView 글자 사이즈를 Dp단위로 변환하여 Float 값으로 리턴한다.
                // Uses the same 70% lower bound as the left button, so both buttons shrink within
                // matching ranges.
                val minTextSize = (rightButtonDp * 0.7).roundToInt()
                val maxTextSize = rightButtonDp.roundToInt()
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    minTextSize,
                    maxTextSize,
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
            }.onFailure {
                Logger.w("TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
            }

            text = customReview.reviewButtonMsg

            this.setTouchEffect {
                // A blank URL skips opening a link, but onReview and finish still run. A failed
                // launch is only logged by the startActivityCatching callback.
                if (customReview.reviewButtonUrl.isNotBlank()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(customReview.reviewButtonUrl)).apply {
                        // NEW_TASK starts the viewer as its own task, apart from this activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    activity.startActivityCatching(intent) {
                        Logger.w("[PromotionCustomReview] onCreate()\ne: ${it.message}")
                    }
                }
                listener?.onReview()
                activity.finish()
            }
        }

        val closeButton: AppCompatImageView? = activity.findViewById(R.id.close_imageView)
        closeButton?.apply {
            setOnClickListener {
                // The close icon reports onCancel, unlike the back press, which reports onNext.
                listener?.onCancel()
                activity.finish()
            }
        }

        val imageAlignmentRight = customReview.imageAlignmentRight
        val isTablet = Util.isTable(activity)
        // Tablets never count as portrait, so they always use landImage and take the landscape
        // alignment path. A phone in landscape does the same.
        val portrait = !isTablet && !Util.isLandscape(activity)

        activity.findViewById<AppCompatImageView>(R.id.imageView)?.also {
            val imageUrl = if (portrait) {
                customReview.portImage
            } else {
                customReview.landImage
            }
            // With a blank URL the image view is left empty and only a warning is logged.
            if (imageUrl.isNotBlank()) {
                Glide.with(activity).load(imageUrl).into(it)
            } else {
                Logger.w(TAG, "ImageUrl is Blank.")
            }
        }

        if (!portrait) {
            // the image sits on the left unless right alignment is requested
            if (imageAlignmentRight) {
                try {
                    val linearLayout = activity.findViewById<LinearLayout>(R.id.linearLayout)
                    // RTL reverses the order of the layout's children. If the view is absent, the
                    // exception is logged and the default order stays.
                    linearLayout!!.layoutDirection = View.LAYOUT_DIRECTION_RTL
                } catch (e: Exception) {
                    Logger.w(TAG, "onCreate() Exception : ${e.message}")
                }
            }
        }

        // After a recreate, onCreate runs again, so the show callback fires only for the first
        // creation.
        if (!isRecreated()) {
            listener?.onDialogShow()
        }
    }

    override fun onBackPressed(): Boolean {
        Logger.d(TAG, "onBackPressed()")
        // A back press is reported as onNext before returning false.
        listener?.onNext()
        return false
    }

    override fun onDestroy(activity: Activity) {
        Logger.d(TAG, "onDestroy()")
        isShowing = false
        // Button paths call finish, and a recreate is expected, so this onNext only covers
        // destruction by other means. This way the listener always hears back once.
        if (!isCalledFinish()) {
            if (!isRecreated()) {
                Logger.d(TAG, "unexpected onDestroy()")
                listener?.onNext()
            }
        }
    }

    fun show(listener: PromotionCustomReviewListener) {
        Logger.d(TAG, "[PromotionCustomReview] show")
        // The listener is replaced before the isShowing check. A repeated call therefore redirects
        // later callbacks to the new listener without launching again.
        this.listener = listener
        if (isShowing) {
            Logger.d(TAG, "[PromotionCustomReview] isShowing")
            return
        }

        val intent = Intent().putExtra("hive_ui_activity_child_style", "Promotion")
        // Passes this object as the lifecycle handler, so the overrides above run against the
        // launched activity.
        HiveUiActivity.launch(parentActivity, intent, this)
    }

}
