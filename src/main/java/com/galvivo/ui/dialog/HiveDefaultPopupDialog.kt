/*
 * Builds and wires a full-screen popup with an optional title, message, two text buttons and a
 * close button. The Builder fills one shared HivePopupDialogParams. create() then calls
 * hivePopupDialogLoadLayout, which sets the content view and hides buttons without text, and after
 * it hivePopupDialogButtonSetting, which fills the views from the same params and attaches click
 * handling. Every click is posted to the main looper, runs the matching listener, then dismisses
 * the dialog.
 */
package com.galvivo.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class HiveDefaultPopupDialog(hivePopupDialogParams: HivePopupDialog.HivePopupDialogParams) : HivePopupDialog(hivePopupDialogParams) {

    class Builder(context: Context) : HivePopupDialog.Builder(context) {

        /**
         * Parses the HTML string into styled text and stores it as the message. The two-argument
         * fromHtml exists only from API 24 (N), so older devices use the deprecated
         * single-argument form, and FROM_HTML_MODE_LEGACY keeps the older rendering on newer ones.
         */
        fun setHtmlMessage(message: String): HiveDefaultPopupDialog.Builder {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                @Suppress("deprecation")
                setMessage(Html.fromHtml(message))
            } else {
                setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
            }

            return this
        }

        /**
         * The cancel and dismiss listeners are only stored here. They are attached in
         * hivePopupDialogButtonSetting during create(), so setting either one after create() has
         * no effect on the dialog.
         */
        fun setCancelListener(cancelListener: DialogInterface.OnCancelListener): HiveDefaultPopupDialog.Builder {
            hivePopupDialogParams.cancelListener = cancelListener
            return this
        }

        fun setDismissListener(dismissListener: DialogInterface.OnDismissListener): HiveDefaultPopupDialog.Builder {
            hivePopupDialogParams.dismissListener = dismissListener
            return this
        }

        /**
         * The layout must load first, because setContentView creates the views that
         * hivePopupDialogButtonSetting looks up by id.
         */
        override fun create(): HiveDefaultPopupDialog {
            val dialog = HiveDefaultPopupDialog(hivePopupDialogParams)
            dialog.hivePopupDialogLoadLayout(hivePopupDialogParams)
            dialog.hivePopupDialogButtonSetting(hivePopupDialogParams)
            return dialog
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so a button whose label is either one is set
     * to GONE.
     */
    override fun hivePopupDialogLoadLayout(hivePopupDialogParams: HivePopupDialogParams) {
        setContentView(Resource.getLayoutId(hivePopupDialogParams.context, "hive_default_popup"))
        if (TextUtils.isEmpty(hivePopupDialogParams.subButtonText)) {
            findViewById<View>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_sub_button")).visibility = View.GONE
        }
        if (TextUtils.isEmpty(hivePopupDialogParams.mainButtonText)) {
            findViewById<View>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_main_button")).visibility = View.GONE
        }
    }

    /**
     * The as? casts yield null if a found view is missing or of another type. Each later use is
     * guarded by ?.let, so such a view is simply skipped.
     */
    override fun hivePopupDialogButtonSetting(hivePopupDialogParams: HivePopupDialogParams) {
        val title = findViewById<View>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_title")) as? HiveTextView
        val message = findViewById<View>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_message")) as? TextView
        val subButton = findViewById<View>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_sub_button")) as? TextView
        val mainButton = findViewById<View>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_main_button")) as? TextView
        val closeButton = findViewById<HiveAnimationButton>(Resource.getViewId(hivePopupDialogParams.context, "hive_default_popup_dialog_close"))

        if (TextUtils.isEmpty(hivePopupDialogParams.title)) {
            title?.let {
                it.visibility = View.GONE
            }
        } else {
            title?.let {
                it.text = hivePopupDialogParams.title
            }
        }

        if (TextUtils.isEmpty(hivePopupDialogParams.message)) {
            message?.let {
                it.visibility = View.GONE
            }
        } else {
            message?.let {
                it.text = hivePopupDialogParams.message
            }
        }

        // There is no else branch here because buttons without text were already set to GONE in
        // hivePopupDialogLoadLayout.
        if (!TextUtils.isEmpty(hivePopupDialogParams.subButtonText)) {
            subButton?.let {
                it.text = hivePopupDialogParams.subButtonText
            }
        }

        if (!TextUtils.isEmpty(hivePopupDialogParams.mainButtonText)) {
            mainButton?.let {
                it.text = hivePopupDialogParams.mainButtonText
            }
        }

        // The close button shows only when setCloseButton supplied a listener. Its stored label is
        // not applied to any view here.
        if (hivePopupDialogParams.closeButtonListener == null) {
            closeButton?.let {
                it.visibility = View.GONE
            }
        }

        // One handler is shared by all three buttons. The work is posted to the main looper so it
        // runs after the current touch handling returns, and the view id then decides which
        // listener fires. The dialog is dismissed after whichever branch ran, even when that
        // button's listener is null.
        val onClickListener = View.OnClickListener { v ->
            Handler(Looper.getMainLooper()).post {
                run {
                    if (subButton != null && v.id == subButton.id) {
                        hivePopupDialogParams.subButtonListener?.onClick(v)
                    }
                    else if (mainButton != null && v.id == mainButton.id) {
                        hivePopupDialogParams.mainButtonListener?.onClick(v)
                    }
                    else if (closeButton != null && v.id == closeButton.id) {
                        hivePopupDialogParams.closeButtonListener?.onClick(v)
                    }
                    // On an Android Dialog, dismissing also invokes the dismiss listener attached
                    // below, if one was set.
                    this.dismiss()
                }
            }
        }

        // The alpha is 0xFF * 46 / 100 = 255 * 46 / 100 = 117 with integer division, which gives a
        // semi-transparent white.
        subButton?.setTouchEffect(Color.argb(0xFF * 46 / 100, 0xFF, 0xFF, 0xFF)) {
            onClickListener.onClick(it)
        }

        mainButton?.setTouchEffect {
            onClickListener.onClick(it)
        }

        // The handler is passed the close button itself, so the id check in the shared handler
        // matches its branch.
        closeButton.setOnClickedListener {
            onClickListener.onClick(closeButton)
        }

        hivePopupDialogParams.cancelListener?.let {
            setOnCancelListener(it)
        }

        hivePopupDialogParams.dismissListener?.let {
            setOnDismissListener(it)
        }
    }
}
