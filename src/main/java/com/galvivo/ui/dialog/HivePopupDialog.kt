/*
 * Provides the common base for the popups: the window setup applied to every instance, the mutable
 * parameter holder, and the builder that fills it. Each subclass implements the layout and button
 * hooks. Its Builder.create() constructs the dialog with the builder's single params object and
 * then calls those hooks in that order. The dimmed, translucent full-screen window is configured
 * in init, before any subclass content is set.
 */
package com.galvivo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.galvivo.ui.Util

abstract class HivePopupDialog(params: HivePopupDialogParams) : Dialog(params.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    /**
     * requestWindowFeature must run before setContentView, which subclasses call later from
     * create(). ColorDrawable(0) is fully transparent, so only the layout and the 0.8 dim behind
     * the window are visible. Touches outside the dialog do not cancel it.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val attributes = window?.attributes
        attributes?.dimAmount = 0.8f
        window?.setAttributes(attributes)
    }

    abstract fun hivePopupDialogLoadLayout(hivePopupDialogParams: HivePopupDialogParams)

    abstract fun hivePopupDialogButtonSetting(hivePopupDialogParams: HivePopupDialogParams)

    /**
     * Util.hideSystemUI is applied again each time the window regains focus, not only once.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            Util.hideSystemUI(window)
        }
    }

    /**
     * One instance is created per Builder and passed by reference into the dialog, so both see the
     * same values. In the default popup, null fields mean the matching view is hidden or left
     * without a listener.
     */
    class HivePopupDialogParams(var context: Context) {
        var title: CharSequence? = null
        var message: CharSequence? = null
        var mainButtonText: CharSequence? = null
        var mainButtonListener: View.OnClickListener? = null
        var subButtonText: CharSequence? = null
        var subButtonListener: View.OnClickListener? = null
        var button3Text: CharSequence? = null
        var closeButtonListener: View.OnClickListener? = null

        var remainingTime: Int = -1
        var cancelListener: DialogInterface.OnCancelListener? = null
        var dismissListener: DialogInterface.OnDismissListener? = null

        enum class NativeDialogType(val value: Int) {
            UNDEFINED(-1),
            DEFAULT(0),
            BLACKLIST(1),
            PROMOTION_REVIEW(2);

            companion object {
                /**
                 * Only DEFAULT (0) and BLACKLIST (1) map back to an entry. The values -1 and 2,
                 * and any other value, return null.
                 */
                fun findValue(value: Int): NativeDialogType? {
                    return when (value) {
                        DEFAULT.value -> DEFAULT
                        BLACKLIST.value -> BLACKLIST
                        else -> null
                    }
                }
            }

            val stringValue: String
                get() = value.toString()
        }

        var dialogType = NativeDialogType.DEFAULT
    }

    /**
     * These setters return the base Builder type. A chain that uses them must therefore call
     * subclass-only setters such as setHtmlMessage first, or else cast.
     */
    abstract class Builder(context: Context) {
        val hivePopupDialogParams = HivePopupDialogParams(context)

        fun setTitle(value: CharSequence): Builder {
            hivePopupDialogParams.title = value
            return this
        }

        fun setMessage(value: CharSequence): Builder {
            hivePopupDialogParams.message = value
            return this
        }

        fun setMainButton(label: CharSequence, listener: View.OnClickListener): Builder {
            hivePopupDialogParams.mainButtonText = label
            hivePopupDialogParams.mainButtonListener = listener
            return this
        }

        fun setSubButton(label: CharSequence, listener: View.OnClickListener): Builder {
            hivePopupDialogParams.subButtonText = label
            hivePopupDialogParams.subButtonListener = listener
            return this
        }

        /**
         * The label goes to button3Text. A non-null listener is what makes the default popup show
         * its close button.
         */
        fun setCloseButton(label: CharSequence, listener: View.OnClickListener): Builder {
            hivePopupDialogParams.button3Text = label
            hivePopupDialogParams.closeButtonListener = listener
            return this
        }

        fun setDialogType(type: HivePopupDialogParams.NativeDialogType): Builder {
            hivePopupDialogParams.dialogType = type
            return this
        }

        abstract fun create(): HivePopupDialog
    }
}
