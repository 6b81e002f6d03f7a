/*
 * Builds a popup dialog for authentication maintenance notices that shows a title, a message, up
 * to two buttons, an optional close button and an optional HH:MM:SS timer. The Builder's create()
 * runs three steps in a fixed order: it loads the layout and hides buttons with no text, then
 * binds texts and click handlers, then sets up the timer view. Every click is posted to the main
 * looper, passed to the matching listener from the params, and then dismisses the dialog.
 * setRemainingTime changes the timer text only after authMaintenanceTimerSetting has assigned
 * timerTextView.
 */
package com.galvivo.auth

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.dialog.HivePopupDialog.HivePopupDialogParams
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

// 인증 점검용 다이얼로그
class AuthMaintenancePopupDialog(P: HivePopupDialogParams): HivePopupDialog(P){
    /**
     * This is assigned only in authMaintenanceTimerSetting, and setRemainingTime checks
     * isInitialized, so a refresh that comes before that step is ignored rather than throwing.
     */
    lateinit var timerTextView : TextView


    /**
     * Splits seconds into hours, minutes and seconds and pads each part below 10 with a zero. For
     * example, 3725 gives hr 1, a remainder of 125, min 2 and sec 5, which yields "01:02:05".
     * Hours are not capped, so 360000 seconds gives "100:00:00".
     */
    private fun calTime(remainTime : Int):String{
        // 나머지 시,분,초 계산
        var remainder = remainTime
        val hr = remainder / 60 / 60      // 시
        remainder -= hr * 60 * 60;
        val min = remainder / 60          // 분
        remainder -= min * 60
        val sec = remainder               // 초

        // 계산된 시,분,초를 포멧하여 할당
        var countTxt = ""

        if (hr < 10)                countTxt += "0" + hr + ":"
        else                        countTxt += hr.toString() + ":"
        if (min < 10)               countTxt += "0" + min + ":"
        else                        countTxt += min.toString() + ":"
        if (sec < 10)               countTxt += "0" + sec
        else                        countTxt += sec

        return countTxt
    }


    // Timer 셋팅
    fun authMaintenanceTimerSetting(P: HivePopupDialogParams){
        timerTextView = findViewById(Resource.getViewId(P.context,"hive_default_popup_dialog_timer"))

        // 시간 데이터가 있을시 View visible 설정
        if(P.remainingTime > 0) {
            // Only a positive remainingTime shows the timer, so zero or a negative value hides the
            // timer view.
            timerTextView.text = calTime(P.remainingTime)
            timerTextView.visibility = View.VISIBLE
        }else{
            timerTextView.visibility = View.GONE
        }
    }

    // 시간 새로고침시 변경을 위한 함수
    fun setRemainingTime(remainingTime : Int){
        if(::timerTextView.isInitialized)
            timerTextView.text = calTime(remainingTime)
    }

    override fun hivePopupDialogButtonSetting(P: HivePopupDialogParams){
        val titleView = findViewById<HiveTextView>(Resource.getViewId(P.context,"hive_default_popup_dialog_title"))
        val messageView = findViewById<TextView>(Resource.getViewId(P.context,"hive_default_popup_dialog_message"))
        val subButtonView = findViewById<TextView>(Resource.getViewId(P.context,"hive_default_popup_dialog_sub_button"))
        val mainButtonView = findViewById<TextView>(Resource.getViewId(P.context,"hive_default_popup_dialog_main_button"))
        val closeButtonView = findViewById<HiveAnimationButton>(Resource.getViewId(P.context,"hive_default_popup_dialog_close"))

        // A null or blank title hides the title view instead of showing empty text.
        if(P.title != null && !P.title.isNullOrBlank()) {
            titleView.text = P.title
        } else {
            titleView.visibility = View.GONE
        }

        if(P.message != null && !P.message.isNullOrBlank()) {
            // Only BLACKLIST messages that contain a closing font tag are parsed as HTML. The hive
            // font face names are first replaced with system sans-serif family names.
            if(P.dialogType == HivePopupDialogParams.NativeDialogType.BLACKLIST && P.message.toString().contains("</font>")) {
                var message = P.message.toString()
                message = message.replace("face='hive-font-regular'", "face='sans-serif'")
                message = message.replace("face='hive-font-medium'", "face='sans-serif-medium'")
                message = message.replace("face='hive-font-light'", "face='sans-serif-light'")
                // The two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY exists only from API
                // 24, so older versions use the one-argument form.
                if(Build.VERSION.SDK_INT >= 24) { messageView.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) }
                else { messageView.text = Html.fromHtml(message) }
                // Adds 2sp of extra spacing between lines, converted to pixels with the display
                // metrics, for the HTML message only.
                messageView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2.0f, P.context.resources.displayMetrics), 1.0f)
            } else {
                messageView.text = P.message
            }
        } else {
            messageView.visibility = View.GONE
        }

        // hivePopupDialogLoadLayout hides a button only when its text is null or empty. A text of
        // spaces only therefore keeps the button visible with the layout's default label.
        if(P.subButtonText != null && !P.subButtonText.isNullOrBlank())
            subButtonView.text = P.subButtonText

        if(P.mainButtonText != null && !P.mainButtonText.isNullOrBlank())
            mainButtonView.text = P.mainButtonText

        // Without a close listener the close button stays hidden and can't be tapped.
        if(P.closeButtonListener == null)
            closeButtonView.visibility = View.GONE

        val onModalButtonClickListener = object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Dispatch runs after a post to the main thread. The dialog is dismissed after
                // whichever listener runs, so a dismiss listener fires after the button's own
                // listener.
                Handler(Looper.getMainLooper()).post(Runnable {
                    if(view!!.id == subButtonView.id) {
                        P.subButtonListener?.onClick(view)
                    } else if(view!!.id == mainButtonView.id) {
                        P.mainButtonListener?.onClick(view)
                    } else if(closeButtonView != null && view!!.id == closeButtonView.id) {
                        P.closeButtonListener?.onClick(view)
                    }

                    this@AuthMaintenancePopupDialog.dismiss()
                })
            }
        }

        // A white overlay with alpha 117 of 255 is applied to the sub button only. The main button
        // uses setTouchEffect's default.
        val overlayColor = Color.argb(117, 255, 255, 255)
        subButtonView.setTouchEffect(overlayColor, onClick = { onModalButtonClickListener.onClick(it) })
        mainButtonView.setTouchEffect(onClick = { onModalButtonClickListener.onClick(it) })

        // HiveAnimationButton's callback provides no view, so closeButtonView is passed explicitly
        // and the id-based dispatch still finds the close branch.
        closeButtonView.setOnClickedListener(object: HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                onModalButtonClickListener.onClick(closeButtonView)
            }
        })

        // The cancel and dismiss listeners are set only when the Builder supplied them.
        if(P.cancelListener != null) {
            setOnCancelListener(P.cancelListener)
        }

        if(P.dismissListener != null) {
            setOnDismissListener(P.dismissListener)
        }
    }

    // 레이아웃 셋팅
    override fun hivePopupDialogLoadLayout(P: HivePopupDialogParams){
        // Hides buttons whose text is null or empty before hivePopupDialogButtonSetting looks them
        // up.
        setContentView(Resource.getLayoutId(P.context, "hive_default_popup"))
        if(TextUtils.isEmpty(P.subButtonText)) {
            val subButtonView = findViewById<View>(Resource.getViewId(P.context, "hive_default_popup_dialog_sub_button"))
            subButtonView.visibility = View.GONE
        }
        if(TextUtils.isEmpty(P.mainButtonText)) {
            val mainButtonView = findViewById<View>(Resource.getViewId(P.context, "hive_default_popup_dialog_main_button"))
            mainButtonView.visibility = View.GONE
        }
    }


    // 생성자 객체를 위한 Builder Class
    class Builder(context: Context): HivePopupDialog.Builder(context){

        // 취소 리스너 설정
        fun setCancelListener(listener: DialogInterface.OnCancelListener): Builder {
            hivePopupDialogParams.cancelListener = listener
            return this
        }
        fun setDissmissListener(listener: DialogInterface.OnDismissListener): Builder {
            hivePopupDialogParams.dismissListener = listener
            return this
        }

        // 시간 설정
        fun setTimer(remainingTime:Int): Builder {
            // A value of zero or less makes authMaintenanceTimerSetting hide the timer.
            hivePopupDialogParams.remainingTime = remainingTime
            return this
        }
       /**
        * The order matters, because the content view must be set before the lookups in the next
        * two steps can find their views.
        */
       override fun create(): AuthMaintenancePopupDialog {
            val hivePopupDialog = AuthMaintenancePopupDialog(hivePopupDialogParams)
            hivePopupDialog.hivePopupDialogLoadLayout(hivePopupDialogParams)
            hivePopupDialog.hivePopupDialogButtonSetting(hivePopupDialogParams)
            hivePopupDialog.authMaintenanceTimerSetting(hivePopupDialogParams)

            return hivePopupDialog
        }
    }

}
