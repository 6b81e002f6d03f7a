/*
 * Shows a web-backed view inside HiveUiActivity by serving as that activity's lifecycle callback.
 * show() launches the activity and passes itself along. onCreate then inflates the host layout,
 * picks a banner or fullscreen view from the data's runtime type, and adds it; if the type is
 * neither, it finishes. A close listener must be set before the activity is created, because the
 * view receives the listener's value at that moment.
 */
package com.galvivo.ui.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import com.galvivo.core.Logger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.ResourceIds
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.HiveViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.ui.common.view.HiveFullscreenView
import com.galvivo.ui.common.view.HiveView

class HiveUi(private val activity: Activity, private val hiveViewData: HiveViewData) :
    OnActivityLifecycle() {

    private val TAG = HiveUi::class.java.simpleName
    private var listener: OnClosedListener? = null

    /**
     * Replaces any earlier listener and returns this so calls can be chained.
     */
    fun addOnClosedListener(listener: OnClosedListener): HiveUi {
        this.listener = listener
        return this
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        activity.setContentView(ResourceIds.layout.hive_socialv4_ui)
        val hiveUiLayout: ViewGroup = activity.findViewById<FrameLayout>(ResourceIds.id.socialv4_layout)
        val hiveView: HiveView? = when (hiveViewData) {
            is HiveCustomViewBannerData -> {
                HiveCustomViewBanner(activity, hiveViewData, listener)
            }
            is HiveFullscreenViewData -> {
                HiveFullscreenView(activity, hiveViewData, listener)
            }
            else -> {
                null
            }
        }

        if (hiveView != null) {
            hiveUiLayout.addView(hiveView)
        } else {
            Logger.w(TAG, "HiveView did not create. will finish()")
            activity.finish()
        }
    }

    override fun onDestroy(activity: Activity) {
        Logger.d(TAG, "onDestroy()")
        // Destruction caused by finish() or by recreation stays silent here; any other onDestroy
        // tells the listener the UI closed.
        if (!isCalledFinish() && !isRecreated()) {
            Logger.d(TAG, "unexpected onDestroy()")
            listener?.onClosed()
        }
    }

    fun show() {
        Logger.d(TAG, "show()")
        val intent = Intent()
        // Only the fullscreen variant asks the activity for a clear background through this extra.
        if (hiveViewData is HiveFullscreenViewData) {
            intent.putExtra("hive_ui_clear_background", true)
        }
        HiveUiActivity.launch(activity, intent, this)
    }

}
