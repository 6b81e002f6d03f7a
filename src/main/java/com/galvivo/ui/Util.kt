/*
 * Screen helpers for activities: measures the usable window size, maps the SDK's orientation
 * setting onto ActivityInfo constants, and hides the system bars for immersive display.
 * getScreenSize feeds isPortrait, which in turn drives isLandscape and the UNDEFINED orientation
 * case. The mutable systemUI field is shared state: when it is 0, getHiveUiFlags supplies a
 * default immersive flag set, otherwise its value, and both setSystemUiVisibility and the
 * visibility listener read it on every call. The cutout helpers pad a root view by the display
 * cutout's safe insets and can reapply that padding whenever insets change.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveOrientation

object Util {
    /**
     * Scales by the display density; at density 2.0, 16 dp gives 32 px.
     */
    fun convertDpToPx(context: Context, dp: Float): Float
        = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * With resolve set to true, references are followed; outValue.float reads the raw data as a
     * float, so the dimen resource should hold a float value.
     */
    fun getFloat(context: Context, name: String) : Float {
        val id = context.resources.getIdentifier(name, "dimen", context.packageName)
        val outValue = TypedValue()
        context.resources
            .getValue(id, outValue, true)
        return outValue.float
    }

    fun getScreenSize(activity: Activity) = Point().apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            // Insets are taken ignoring visibility, so the size stays the same whether the
            // navigation bar is currently shown or hidden.
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
            val width = windowMetrics.bounds.width() - insets.left - insets.right
            val height = windowMetrics.bounds.height() - insets.top - insets.bottom
            x = width
            y = height

            // Only above R is the result checked against the configured orientation; a landscape
            // configuration measured as 1080x2340 is swapped to 2340x1080.
            if(Build.VERSION_CODES.R < Build.VERSION.SDK_INT) {
                val orientation =  activity.resources.configuration.orientation
                if(orientation == Configuration.ORIENTATION_LANDSCAPE && x < y) {
                    // Landscape 인데 반대로 나왔다고 판단된 경우
                    x = height
                    y = width
                } else if(orientation == Configuration.ORIENTATION_PORTRAIT && x > y) {
                    // Portrait 인데 반대로 나왔다고 판단된 경우
                    x = height
                    y = width
                }
            }
        } else {
            // Before R, the display size comes from the default display.
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getSize(this)
        }
    }

    fun getSystemScreenOrientation(activity: Activity? = null, hiveOrientation: HiveOrientation) = when (hiveOrientation) {
        // Without an activity the orientation follows the activity behind; with one it is locked
        // to the sensor variant of the current aspect.
        HiveOrientation.UNDEFINED ->
            if(null == activity) ActivityInfo.SCREEN_ORIENTATION_BEHIND
            else if(isPortrait(activity)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        HiveOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        HiveOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        HiveOrientation.ALL -> ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }

    fun hideSystemUI(window: Window?) {
        if (null == window) {
            Logger.w("[Util] hideSystemUI() window is null.")
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content lay out behind the bars that are hidden next.
            window.setDecorFitsSystemWindows(false)
            runCatching {
                window.insetsController?.apply {
                    hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
                        or WindowInsets.Type.displayCutout())
                    // Hidden bars reappear briefly on a swipe and then hide again.
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }.onFailure {
                Logger.w("[Util] Failed hideSystemUI().\nMessage = ${it.message}")
            }
        } else {
            val decorView: View = window.decorView
            @Suppress("DEPRECATION")
            val uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = uiFlags
            // Reapplies the flags whenever visibility changes to anything else, such as after the
            // user reveals the bars.
            decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if (visibility != uiFlags) {
                    decorView.systemUiVisibility = uiFlags
                }
            }
        }
    }

    /**
     * 0 selects the default immersive flags in getHiveUiFlags; any other value is used as the flag
     * set as it is.
     */
    var systemUI = 0

    @Suppress("DEPRECATION")
    private fun getHiveUiFlags(): Int {
        return if (systemUI == 0) {
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            systemUI
        }
    }

    fun isLandscape(activity: Activity) = false == isPortrait(activity)
    fun isMobile(context: Context) = false == isTable(context)

    fun isPortrait(activity: Activity): Boolean {
        val size = getScreenSize(activity)
        // Strictly taller counts as portrait, so a square window is treated as landscape.
        return size.y > size.x
    }

    fun isTable(context: Context): Boolean {
        // The bool resource must exist; getBoolean throws NotFoundException for id 0.
        var id = context.resources.getIdentifier("com_galvivo_sdk_ui_is_tablet", "bool", context.packageName)
        return context.resources.getBoolean(id)
    }

    /**
     * Only from P on; the black background fills the padded area, and a view without attached
     * window insets raises an exception that is logged.
     */
    fun setDisplayCutoutNever(rootView: View) {
        if(Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            rootView.setBackgroundColor(Color.BLACK)
            try {
                rootView.rootWindowInsets.displayCutout?.let { displayCutout ->
                    rootView.setPadding(displayCutout.safeInsetLeft,
                        displayCutout.safeInsetTop, displayCutout.safeInsetRight, displayCutout.safeInsetBottom)
                }
            } catch (e: Exception) {
                Logger.w("[Util] setDisplayCutoutNever() \ne: ${e.message}")
            }
        }
    }

    fun setOnDisplayCutoutNever(rootView: View) {
        if(Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            // The padding is recomputed on every insets dispatch, and the insets are returned
            // unchanged to the framework.
            rootView.setOnApplyWindowInsetsListener { view, insets ->
                setDisplayCutoutNever(view)
                insets
            }
        }
    }

    fun setOnSystemUiVisibilityChangeListener(view: View?) {
        // The flags are applied once right away, then restored whenever visibility drifts from the
        // current getHiveUiFlags value.
        view?.apply {
            setSystemUiVisibility(this@apply)
            setOnSystemUiVisibilityChangeListener { visibility ->
                if(visibility != getHiveUiFlags()) {
                    setSystemUiVisibility(this@apply)
                }
            }
        }
    }

    /**
     * A null view is ignored, and the flags are read from systemUI at call time.
     */
    fun setSystemUiVisibility(view: View?) {
        view?.apply {
            systemUiVisibility = getHiveUiFlags()
        }
    }
}
