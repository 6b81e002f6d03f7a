/*
 * Turns promotion dialog events into PromotionViewListener callbacks and finishes the host
 * activity when the dialog closes or playback ends. Close requests run 100 ms later on the main
 * thread. They tear down the dialog and reset the shared PromotionImpl state that marks a
 * promotion as showing.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class PromotionDialogListenerImpl (val activity: Activity, val fApiName: String, val promotionWebviewType: com.galvivo.Promotion.PromotionWebviewType, val listener: com.galvivo.Promotion.PromotionViewListener?) : PromotionDialog.PromotionDialogListener {
    override fun needDialogClosed(result: ResultAPI) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            // If no dialog is registered, the listener is not called, but the shared dialog field
            // is still cleared and the activity finished.
            PromotionImpl.mPromotionDialog?.let {
                it.dismissMercury()
                PromotionImpl.mPromotionDialogListener = null
                PromotionImpl.mShowingPromotion.set(false)
                LoggerImpl.apiCallbackLog(com.galvivo.Promotion.TAG, fApiName, result.toString())
                if (listener != null) {
                    listener.onPromotionView(result, com.galvivo.Promotion.PromotionViewResultType.CLOSED)
                }
            }
            PromotionImpl.mPromotionDialog = null
            activity.finish()
        }, 100)
    }

    override fun needDialogClosed(result: ResultAPI, scheme: String) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            PromotionImpl.mPromotionDialog?.let {
                it.dismissMercury()
                PromotionImpl.mPromotionDialogListener = null
                PromotionImpl.mShowingPromotion.set(false)
                LoggerImpl.apiCallbackLog(com.galvivo.Promotion.TAG, fApiName, result.toString())
                // After a scheme-driven close, banner and banner detail views report CLOSED and
                // every other type reports GOBACK; the scheme string itself is not passed to the
                // listener.
                if (promotionWebviewType == com.galvivo.Promotion.PromotionWebviewType.BANNER_DETAIL ||
                    promotionWebviewType == com.galvivo.Promotion.PromotionWebviewType.BANNER
                ) {
                    if (listener != null) {
                        listener.onPromotionView(result, com.galvivo.Promotion.PromotionViewResultType.CLOSED)
                    }
                } else {
                    if (listener != null) {
                        listener.onPromotionView(result, com.galvivo.Promotion.PromotionViewResultType.GOBACK)
                    }
                }
            }
            PromotionImpl.mPromotionDialog = null
            activity.finish()
        }, 100)
    }

    /**
     * Reports OPENED with a default ResultAPI as soon as the dialog shows.
     */
    override fun onDialogShow() {
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(com.galvivo.Promotion.TAG, fApiName, result.toString())
        if (listener != null) {
            listener.onPromotionView(result, com.galvivo.Promotion.PromotionViewResultType.OPENED)
        }
    }

    /**
     * Finishes the activity directly without clearing the shared dialog fields, unlike the close
     * paths.
     */
    override fun onPlaybackFinish(result: ResultAPI) {
        listener?.onPromotionView(
            result,
            com.galvivo.Promotion.PromotionViewResultType.FINISH_PLAYBACK
        )
        activity.finish()
    }

    override fun onPlaybackStart(result: ResultAPI) {
        listener?.onPromotionView(
            result,
            com.galvivo.Promotion.PromotionViewResultType.START_PLAYBACK
        )
    }
}
