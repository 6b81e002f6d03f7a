/*
 * Shows a maintenance notice popup built from a MaintenanceModel, with an optional countdown and
 * configurable buttons, and turns the way it closes into an exit, a URL launch or a plain
 * dismissal. The constructor gets an activity-scoped MaintenanceViewModel and then calls
 * setMaintenanceDialog to build the popup. Button and cancel callbacks only record action and url
 * in shared fields. The dismiss listener reads those fields and runs executeButtonAction. The
 * activity must be an AppCompatActivity; otherwise the cast throws, init logs it, and the dialog
 * stays uninitialised, so show and dismiss do nothing.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.dialog.HivePopupDialog

class MaintenanceDialog(activity: Activity, maintenanceModel: MaintenanceModel, private val listener: OnDismissListener) {
    private lateinit var maintenanceDialog: AuthMaintenancePopupDialog
    private lateinit var maintenanceViewModel: MaintenanceViewModel

    /**
     * Target of OPEN_URL; set from the model on each build and overwritten by whichever button
     * callback ran last.
     */
    private var url: String? = null
    /**
     * Action executed on dismissal; replaced with the model's action on every build, so a button
     * choice made before a rebuild is forgotten.
     */
    private var action: MaintenanceActionType = MaintenanceActionType.DONE

    /**
     * The numeric values are also ranked: the cancel listener keeps the largest, so DONE (3)
     * outranks EXIT (2), which outranks OPEN_URL (1).
     */
    enum class MaintenanceActionType(private val value: Int) {
        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        fun getValue() = value
        fun getStringValue() = value.toString()

        companion object {
            // Only 0 to 3 map to a constant; -1 and any other number give null, so UNDEFINED never
            // comes back from here.
            fun findValue(value: Int) =
                when (value) {
                    0 -> MaintenanceActionType.TIMEOVER
                    1 -> MaintenanceActionType.OPEN_URL
                    2 -> MaintenanceActionType.EXIT
                    3 -> MaintenanceActionType.DONE
                    else -> null
                }
        }
    }

    enum class MaintenanceDialogType(private val value: Int) {
        UNDEFINED(-1),
        DEFAULT(0),
        BLACKLIST(1),;

        fun getValue() = value
        fun getStringValue() = value.toString()

        companion object {
            // Only 0 and 1 map to a constant; everything else, including -1, gives null.
            fun findValue(value: Int) =
                when (value) {
                    0 -> MaintenanceDialogType.DEFAULT
                    1 -> MaintenanceDialogType.BLACKLIST
                    else -> null
                }
        }
    }

    /**
     * A null action falls back to DONE when the button is pressed and is skipped when ranking
     * actions on cancel.
     */
    class MaintenanceExtraButton (
        var action: MaintenanceActionType?,
        var url: String,
        var button: String,
    )

    /**
     * startDate and endDate are shown only when both are non-blank, a non-blank customerButton and
     * customerLink pair overrides exButtons, and BLACKLIST disables the timer.
     */
    class MaintenanceModel(
        val title: String,
        val message: String,
        val htmlMessage: String? = null,
        val button: String,
        val action: MaintenanceActionType,
        val url: String,
        val remainingTime: Int,
        val customerButton: String = "",
        val customerLink: String = "",
        val startDate: String = "",
        val endDate: String = "",
        val exButtons: List<MaintenanceExtraButton>? = null,
        val dialogType: MaintenanceDialogType = MaintenanceDialogType.UNDEFINED,
    )

    interface OnDismissListener : DialogInterface.OnDismissListener {
        fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceActionType)
    }

    /**
     * Each branch except DONE clears AuthImpl and AuthV4Impl memory and reports to the listener
     * only when exitEventEnabled is set and a listener exists; otherwise OPEN_URL, EXIT and the
     * fallback call Android.finish(). TIMEOVER does nothing in that case because the timer
     * observer has already called finish. UNDEFINED falls through to the else branch and is
     * reported as EXIT.
     */
    private fun executeButtonAction(activity: Activity, actionType: MaintenanceActionType, url: String?, listener: OnDismissListener?) {
        LoggerImpl.w("[MaintenanceDialog] executeButtonAction - actionType : $actionType")
        when (actionType) {
            MaintenanceActionType.TIMEOVER -> { // 서비스 점검 후 자동 종료될때
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.TIMEOVER)
                }
            }
            MaintenanceActionType.OPEN_URL -> { // 고객센터
                // The browser opens in a new task, and a failed launch is only printed, so the
                // exit handling below still runs.
                if (url.isNullOrBlank().not()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivityCatching(intent) { it.printStackTrace() }
                }

                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.OPEN_URL)
                } else Android.finish()
            }
            MaintenanceActionType.EXIT -> {
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.EXIT)
                } else Android.finish()
            }
            MaintenanceActionType.DONE -> {
                listener?.onDismiss(maintenanceDialog)
            }
            else -> {
                if (ConfigurationImpl.exitEventEnabled && listener != null) {
                    AuthImpl.memoryReset()
                    AuthV4Impl.memoryReset()
                    listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.EXIT)
                } else Android.finish()
            }
        }
    }

    private fun setMaintenanceDialog(activity: Activity, listener: OnDismissListener) {
        maintenanceViewModel.maintenanceModel.let {
            // Reset on every rebuild, including after a configuration change.
            action = it.action // 현재 팝업의 액션
            url = it.url // 특정 액션이 url일 경우
            val builder = AuthMaintenancePopupDialog.Builder(activity)
            val buffer = StringBuffer()
            // With startDate "A", endDate "B" and message "M", the text becomes "A - B\n\nM".
            if (it.startDate.isNotBlank() && it.endDate.isNotBlank()) {
                buffer.append(it.startDate).append(" - ").append(it.endDate).append("\n\n").append(it.message)
            } else {
                buffer.append(it.message)
            }
            builder.setTitle(it.title)
            builder.setMessage(buffer.toString())

            val timer = maintenanceViewModel.remainingTime.value
            // A countdown appears only for a positive remaining time on a non-BLACKLIST popup, and
            // it is observed with the activity as the lifecycle owner.
            if (timer != null && timer > 0 && it.dialogType != MaintenanceDialogType.BLACKLIST) {
                builder.setTimer(timer)
                maintenanceViewModel.updateRemainingTime()
                maintenanceViewModel.remainingTime.observe((activity as AppCompatActivity)) { time ->
                    if (!::maintenanceDialog.isInitialized) return@observe
                    // A negative value ends the countdown, while zero still displays. action is
                    // set before dismiss so that the dismiss listener executes TIMEOVER.
                    if (time < 0) {
                        action = MaintenanceActionType.TIMEOVER
                        maintenanceDialog.dismiss()

                        if (!ConfigurationImpl.exitEventEnabled) {
                            Android.finish()
                        }
                    } else maintenanceDialog.setRemainingTime(time)
                }
            }

            // native dialog type 설정
            if (it.dialogType == MaintenanceDialogType.BLACKLIST) {
                // A non-blank htmlMessage replaces the whole text set above, including any date
                // prefix.
                builder.setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.BLACKLIST)
                it.htmlMessage?.let {message ->
                 if (message.isNotBlank()) {
                     builder.setMessage(message)
                 }
                }
            }

            // The customer pair takes precedence over exButtons. The sub button switches to
            // OPEN_URL with customerLink, while the main button keeps the model's own action and
            // url.
            if (it.customerButton.isNotBlank() && it.customerLink.isNotBlank()) {
                builder.setSubButton(it.customerButton) { _ ->
                    action = MaintenanceActionType.OPEN_URL
                    url = it.customerLink
                }
                builder.setMainButton(it.button) { }
            } else {
                // Layout by count: a DONE first button becomes the close button. Otherwise the
                // first button is the sub button with two entries and the main button with one.
                // For two entries, index 1 is the main button. For three, index 1 is the sub
                // button and index 2 is the main button. Example: [EXIT "Quit", OPEN_URL "Help"]
                // puts Quit on sub and Help on main.
                if (!it.exButtons.isNullOrEmpty()) {
                    if (it.exButtons.isNotEmpty()) {
                        if (it.exButtons[0].action == MaintenanceActionType.DONE) {
                            builder.setCloseButton(it.exButtons[0].button) { _ ->
                                action = it.exButtons[0].action ?: MaintenanceActionType.DONE
                                url = it.exButtons[0].url
                            }
                        } else if (it.exButtons.size == 2) {
                            builder.setSubButton(it.exButtons[0].button) { _ ->
                                action = it.exButtons[0].action ?: MaintenanceActionType.DONE
                                url = it.exButtons[0].url
                            }
                        } else if (it.exButtons.size == 1) {
                            builder.setMainButton(it.exButtons[0].button) { _ ->
                                action = it.exButtons[0].action ?: MaintenanceActionType.DONE
                                url = it.exButtons[0].url
                            }
                        }
                    }

                    if (it.exButtons.size >= 2) {
                        if (it.exButtons.size == 3) {
                            builder.setSubButton(it.exButtons[1].button) { _ ->
                                action = it.exButtons[1].action ?: MaintenanceActionType.DONE
                                url = it.exButtons[1].url
                            }
                        } else {
                            builder.setMainButton(it.exButtons[1].button) { _ ->
                                action = it.exButtons[1].action ?: MaintenanceActionType.DONE
                                url = it.exButtons[1].url
                            }
                        }
                    }

                    if (it.exButtons.size == 3) {
                        builder.setMainButton(it.exButtons[2].button) { _ ->
                            action = it.exButtons[2].action ?: MaintenanceActionType.DONE
                            url = it.exButtons[2].url
                        }
                    }
                } else {
                    // With no extra buttons, the empty callbacks leave the model's action and url
                    // as recorded above.
                    if (it.action == MaintenanceActionType.DONE) {
                        builder.setCloseButton(it.button) { }
                    } else {
                        builder.setMainButton(it.button) { }
                    }
                }
            }

            // Cancelling raises action to the highest button action, starting from EXIT, but never
            // lowers it. Example: with action OPEN_URL (1) and buttons [EXIT, DONE], stackAction
            // becomes DONE (3), so the cancel just dismisses. With no buttons and action DONE, the
            // action stays DONE.
            builder.setCancelListener { _ ->
                LoggerImpl.d("maintenanceDialog", "=== onCancel ===")
                var stackAction = MaintenanceActionType.EXIT
                it.exButtons?.forEach {
                    it.action?.let { buttonAction ->
                        if (stackAction.getValue() < buttonAction.getValue()) { // 버튼들 중 가장 큰 action 값을 사용
                            stackAction = buttonAction
                        }
                    }
                }

                if (action.getValue() < stackAction.getValue()) { // 현재 action 값보다 크면 교체
                    action = stackAction
                }
            }

            // Every close path ends here, whether by button, cancel, timer or dismiss(), and it
            // executes whatever action and url were last recorded.
            builder.setDissmissListener {
                LoggerImpl.d("maintenanceDialog", "=== onDismiss ===")
                executeButtonAction(activity, action, url, listener)
            }

            maintenanceDialog = builder.create()
        }
    }

    /**
     * ViewModelProvider returns the activity's existing MaintenanceViewModel if one exists, so its
     * model and countdown outlive configuration changes; any failure is only logged.
     */
    init {
        try {
            maintenanceViewModel = MaintenanceViewModel.Factory(maintenanceModel).let {
                ViewModelProvider(activity as AppCompatActivity, it)[MaintenanceViewModel::class.java]
            }
            setMaintenanceDialog(activity, listener)
        } catch (exception: Throwable) {
            LoggerImpl.w("[MaintenanceDialog] init exception: ${exception.message}")
        }
    }

    /**
     * Dismissing runs the dismiss listener, which executes the currently recorded action.
     */
    fun dismiss() {
        if (::maintenanceDialog.isInitialized) {
            maintenanceDialog.dismiss()
        }
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        if (!::maintenanceDialog.isInitialized) return
        // The listener is detached first so that tearing down the old popup does not execute an
        // action. The popup is then rebuilt from the retained ViewModel and shown again.
        maintenanceDialog.setOnDismissListener(null)
        maintenanceDialog.dismiss()
        setMaintenanceDialog(activity, listener)
        show()
    }

    fun show() {
        // The show is posted to the main looper, so it can be called from any thread.
        // Initialisation is checked when the post runs.
        Handler(Looper.getMainLooper()).post {
            if (::maintenanceDialog.isInitialized) maintenanceDialog.show() }
    }
}
