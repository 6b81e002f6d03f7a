/*
 * Drives a promotion dialog through the hosting activity's lifecycle. On create it builds a dialog
 * listener and the dialog, and registers both in shared fields on PromotionImpl that other code
 * reads to close the dialog. Configuration changes are forwarded to the dialog, and activity
 * results go to PromotionImpl. On destroy it requests the same close path used elsewhere.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.ui.OnActivityLifecycle

/** 프로모션 상세 뷰를 보여주기 위한 액티비티의 생명주기 관리 및 이벤트 처리 */
class PromotionActivityLifecycle (
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val bShowAlways: Boolean,
    private val init: com.galvivo.protocol.promotionv2.Init,
    private val fApiName: String,
    private val promotionWebviewType: com.galvivo.Promotion.PromotionWebviewType,
    private val listener: com.galvivo.Promotion.PromotionViewListener?
): OnActivityLifecycle() {
    /**
     * Set only in onCreate, so a configuration change or destroy arriving before onCreate would
     * throw an uninitialized-property exception.
     */
    lateinit var dialog: PromotionDialog

    /**
     * Activity에서 onActivityResult(requestCode, resultCode, data) 함수 호출 시 처리줄 작업
     * @param activity onActivityResult(requestCode, resultCode, data) 함수를 호출한 activity
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val dialogListener = PromotionDialogListenerImpl(activity, fApiName, promotionWebviewType, listener)
        // Stored globally so onDestroy and other code can request the close through this listener.
        PromotionImpl.mPromotionDialogListener = dialogListener


        dialog = PromotionDialog.Builder(activity, PromotionImpl.convertWebViewInfoList(webViewInfoList), dialogListener)
            .setForced(bShowAlways)
            .setSchemeEventFunc(ProcessSchemeFunction)
            .setGeneratePostDataFunc(GeneratePostDataFunction)
            .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
            .setBannerDontShowAgainPeriod(init.response.dontShowAgainPeriod)
            .setImageBannerListener(ImageBannerListener())
            .build()

        PromotionImpl.mPromotionDialog = dialog
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Goes through the shared listener, which the close path clears, so a dialog whose close
        // already ran is not reported closed again.
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())
        // Dismisses directly only when the activity's finish was not already called.
        if (!isCalledFinish()) dialog.dismiss()
        super.onDestroy(activity)
    }
}
