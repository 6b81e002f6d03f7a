/*
 * Builds a native popup with an optional title, message, sub and main buttons, and a close button.
 * Builder.create loads the layout first, choosing the review layout or the default one by dialog
 * type and hiding buttons that have no text. Button setup has to come second because it looks up
 * views in that layout. Every button click is posted to the main thread, routed by view id to its
 * listener, and then dismisses the dialog.
 */
package com.galvivo.promotion.ui

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class PromotionPopupDialog(params: HivePopupDialog.HivePopupDialogParams) : HivePopupDialog(params) {
    class Builder(context: Context) : HivePopupDialog.Builder(context) {
        override fun create(): PromotionPopupDialog {
            return PromotionPopupDialog(this.hivePopupDialogParams).apply {
                this.hivePopupDialogLoadLayout(this@Builder.hivePopupDialogParams)
                this.hivePopupDialogButtonSetting(this@Builder.hivePopupDialogParams)
            }
        }
    }

    /**
     * Empty title or message views are hidden. Button text is replaced only when given, so a
     * button with empty text keeps the layout's text and stays hidden by
     * hivePopupDialogLoadLayout.
     */
    override fun hivePopupDialogButtonSetting(params: HivePopupDialogParams) {
        val title: HiveTextView = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_title"))!! // 제목란
        val message: TextView = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_message"))!! // 메세지 내용
        val subButton: TextView = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button"))!!
        val mainButton: TextView = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_main_button"))!!

        val closeButton = findViewById<HiveAnimationButton>(Resource.getViewId(params.context, "hive_default_popup_dialog_close"))

        if (TextUtils.isEmpty(params.title)) {
            title.visibility = View.GONE
        }
        else {
            title.text = params.title
        }

        if (TextUtils.isEmpty(params.message)) {
            message.visibility = View.GONE
        }
        else {
            message.text = params.message // 메세지 내용
        }

        if (!TextUtils.isEmpty(params.subButtonText)) {
            subButton.text = params.subButtonText
        }
        if (!TextUtils.isEmpty(params.mainButtonText)) {
            mainButton.text = params.mainButtonText
        }

        // Shared by all three buttons. Posting to the main looper runs the handler later on the UI
        // thread, and dismiss runs after whichever listener matched, even when that listener is
        // null.
        val clickListener = View.OnClickListener { v ->
            Handler(Looper.getMainLooper()).post {
                if (v.id == subButton.id) {
                    params.subButtonListener?.onClick(v)
                }
                else if (v.id == mainButton.id) {
                    params.mainButtonListener?.onClick(v)
                }
                else if(closeButton != null && v.id == closeButton.id) {
                    params.closeButtonListener?.onClick(v)
                }
                dismiss()
            }
        }
        // The touch color is white at alpha 117 of 255, a translucent highlight over the sub
        // button.
        subButton.setTouchEffect(touchColor = Color.argb(117, 255, 255, 255)) {
            clickListener.onClick(it) }

        mainButton.setTouchEffect {
            clickListener.onClick(it)
        }

        // The close button uses its own click callback and passes itself to the shared listener,
        // so the id check routes it to closeButtonListener.
        closeButton!!.setOnClickedListener { clickListener.onClick(closeButton) }

        // Cancel and dismiss listeners are attached only when supplied.
        params.cancelListener?.let { setOnCancelListener(it) }
        params.dismissListener?.let { setOnDismissListener(it) }
    }

    override fun hivePopupDialogLoadLayout(params: HivePopupDialogParams) {
        // Both layouts are later queried by the same view names, so each one must contain them.
        when (params.dialogType) {
            // 리뷰 팝업 레이아웃
            HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW -> setContentView(Resource.getLayoutId(params.context, "hive_promotion_review_popup"))

            // 나머지 유형은 모두 hive_default_popup layout 사용
            else -> setContentView(Resource.getLayoutId(params.context, "hive_default_popup"))
        }

        // 버튼이 미지정된 경우 안보여야함.
        if (TextUtils.isEmpty(params.subButtonText)) {
            findViewById<View>(Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button"))!!.visibility = View.GONE
        }
        if (TextUtils.isEmpty(params.mainButtonText)) {
            findViewById<View>(Resource.getViewId(params.context, "hive_default_popup_dialog_main_button"))!!.visibility = View.GONE
        }
    }
}
