/*
 * Shows a maintenance dialog when its activity is created and turns the way the dialog closes into
 * a login result. A plain dismiss sets auto login, stores an account built from the update
 * response, clears the login-in-progress flag, finishes the activity and reports a blacklist error
 * through onLoginFinish. A button dismiss clears the flag, finishes the activity and reports a
 * per-button code through onLoginFail. The dialog sits in a lateinit field that configuration
 * changes and destroy use, so onCreate must run before either.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.protocol.logincenter.Update
import com.galvivo.ui.OnActivityLifecycle

internal class AuthImplRequestUpdateActivityLifecycle(
        private val maintenanceModel: MaintenanceDialog.MaintenanceModel,
        private val update: Update,
        private val uid: String,
        private val did: String?,
        private val logMsg: String,
        private val fApiName: String?,
        private val listener: Auth.AuthLoginListener?,
) : OnActivityLifecycle() {

    /**
     * 점검 UI 노출 중 rotation 처리를 하기 위해 보관하는 다이얼로그
     * */
    lateinit var dialog: MaintenanceDialog

    /**
     * Forwards the change to the dialog so it can re-lay itself out on rotation; throws if called
     * before onCreate has set dialog.
     */
    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged(activity, newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = MaintenanceDialog(activity, maintenanceModel, object : MaintenanceDialog.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {

                AuthImpl.loginType = Auth.LoginType.AUTO
                //블가가 가라다이렉트의 루트는 자동로그인이다.
                AuthImpl.currentAccount = Auth.Account(update.response.accountVid, uid, did, update.response.accountSessionkey)
                //대기 큐가 동작할 수 있도록 isLoginInProgress 값을 false로 변경
                AuthImpl.isLoginInProgress = false
                //점검인 경우 auto 또는 manual 로그인 시도시 AuthUserInBlacklist 에러가 외부에 넘어가야하기 때문에
                // onLoginFinish로 에러코드와 완료 코드를 전달 처리한다.
                activity.finish()
                // Reports the blacklist error with code -8 through onLoginFinish, passing the
                // account just stored, so callers get the error together with completion.
                AuthImpl.onLoginFinish(
                        ResultAPI(-8, ResultAPI.Code.AuthUserInBlacklist, logMsg)
                        , Auth.LoginType.ACCOUNT, AuthImpl.currentAccount, null, fApiName, listener
                )
            }

            override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType) {

                // Cleared first, as in onDismiss, so queued login requests can run once this
                // result is delivered.
                AuthImpl.isLoginInProgress = false
                activity.finish()

                // 버튼 동작에 따라 결과 코드는 다르지만 모두 onLoginFail 호출을 동일하게 수행한다.
                val resultAPI = when (buttonAction) {
                    MaintenanceDialog.MaintenanceActionType.OPEN_URL ->
                        ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit, logMsg)

                    MaintenanceDialog.MaintenanceActionType.EXIT ->
                        ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit, logMsg)

                    // DONE is the only button action reported with code 0; every other action,
                    // including unknown ones, gets -17 and a _DoExit code.
                    MaintenanceDialog.MaintenanceActionType.DONE ->
                        ResultAPI(0, ResultAPI.Code.AuthUserInBlacklistActionDone, logMsg)

                    MaintenanceDialog.MaintenanceActionType.TIMEOVER ->
                        ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit, logMsg)

                    else ->
                        ResultAPI(-17, ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit, logMsg)
                }

                AuthImpl.onLoginFail(
                        resultAPI
                        , Auth.LoginType.ACCOUNT, fApiName, listener)

            }

        })

        dialog.show()

    }

    override fun onDestroy(activity: Activity) {

        // Dismisses only when isCalledFinish() is false; both dismiss callbacks above call
        // activity.finish() themselves.
        if (!isCalledFinish())
            dialog.dismiss()

        super.onDestroy(activity)
    }


}
