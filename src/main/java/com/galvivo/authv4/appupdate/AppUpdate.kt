/*
 * Decides whether a maintenance notice calls for a flexible or an immediate update, runs it
 * through the optional Google in-app update module, and records how the app chose to finish it.
 * appUpdateType turns maintenance info into an AppUpdateType value for launchAppUpdateFlow, which
 * wraps the caller's listener so it fires at most once across the module's flow events.
 * completeUpdate stores the current app version and a CompleteState in a properties file, and a
 * later flexible flow reads them back in onDeveloperTriggered to decide whether to install now or
 * only report the download as ready.
 */
package com.galvivo.authv4.appupdate

import androidx.annotation.IntDef
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.base.Android
import com.galvivo.core.PropertyManager
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.standalone.HiveLifecycle

object AppUpdate {
    // AppUpdateType::Flexible      backgroud 에서 download
    // AppUpdateType::Immediate     install 진행 UX 보임
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(AppUpdateType.Flexible, AppUpdateType.Immediate)
    annotation class AppUpdateType {
        companion object {
            const val Flexible = 0      // 배경에서 다운로드
            const val Immediate = 1     // 다운로드+설치 모두 시작
        }
    }

    /**
     * Ways the app can finish an update; completeUpdate persists the value and the flexible flow
     * reads it back as a decimal string.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(CompleteState.ImmediateUpdate, CompleteState.RestartUpdate, CompleteState.LaterUpdate)
    annotation class CompleteState {
        companion object
        {
            const val ImmediateUpdate = 1
            const val RestartUpdate = 2
            const val LaterUpdate = 3
        }
    }


    /**
     * Null when no module is registered under that name or it is not a GoogleInAppUpdate; every
     * call goes through ?. and launchAppUpdateFlow reports false in that case.
     */
    private val googleAppUpdate
            = (HiveModuleManager.getHiveModule(GoogleInAppUpdate::class.java.name)) as? GoogleInAppUpdate

    private const val keyAppVersion = "appVersion"
    private const val keyCompleteState = "completeState"

    /**
     * Shared between completeUpdate, which writes it, and onDeveloperTriggered, which reads it;
     * values are kept as strings.
     */
    private val prop = PropertyManager.getInstance("HiveAuthV4AppUpdate.dat")


    /**
     * Returns -1 unless the info is non-null with type 2; otherwise takes the highest action value
     * among the extra buttons and the main action, and returns Flexible only when that highest
     * value equals DONE, else Immediate.
     */
    fun appUpdateType(maintenanceInfo: Auth.AuthMaintenanceInfo?): Int  {
        var returnValue = -1
        if (maintenanceInfo != null &&
            maintenanceInfo.type == 2) {
            val exbuttonIter = maintenanceInfo.exButtons?.iterator()
            if (exbuttonIter != null) for (exButton in exbuttonIter) {
                exButton.action?.value?.let {
                    if (returnValue < it) {
                        returnValue = it
                    }
                }
            }
            maintenanceInfo.action?.value?.let { value ->
                if (returnValue < value) {
                    returnValue = value
                }
            }
            // Example: if every action present carries DONE's value the result is 0 (Flexible); a
            // single higher action value makes it 1 (Immediate). With no actions at all, -1 is
            // what gets compared.
            returnValue =
                if (returnValue == AuthV4.AuthV4MaintenanceActionType.DONE.value)
                    0      // AppUpdateType.Flexible
                else
                    1      // AppUpdateType.Immediate
        }
        return returnValue
    }

    /**
     * Same rule for the AuthV4 info, whose actions are non-null, so only the button list can be
     * missing.
     */
    fun appUpdateType(maintenanceInfo: AuthV4.AuthV4MaintenanceInfo): Int  {
        var returnValue = -1
        if (maintenanceInfo.type == 2) {
            val exbuttonIter = maintenanceInfo.exButtons?.iterator()
            if (exbuttonIter != null) for (exButton in exbuttonIter) {
                exButton.action.value.let {
                    if (returnValue < it) {
                        returnValue = it
                    }
                }
            }
            maintenanceInfo.action.value.let { value ->
                if (returnValue < value) {
                    returnValue = value
                }
            }
            returnValue =
                if (returnValue == AuthV4.AuthV4MaintenanceActionType.DONE.value)
                    0      // AppUpdateType.Flexible
                else
                    1      // AppUpdateType.Immediate
        }
        return returnValue
    }

    fun completeUpdate(@CompleteState completeState: Int = CompleteState.ImmediateUpdate) {
        LoggerImpl.v("AppUpdate, completeUpdate($completeState)")
        // Saved before completing so a later flexible flow on the same app version sees this
        // choice; an unknown appVersion is stored as an empty string, matching the comparison in
        // onDeveloperTriggered.
        prop.apply {
            set(keyAppVersion, Android.appVersion ?: "")
            set(keyCompleteState, completeState.toString())
            write()
        }
        // Only ImmediateUpdate and unrecognised values install now; RestartUpdate and LaterUpdate
        // just record the choice.
        when (completeState) {
            CompleteState.ImmediateUpdate -> googleAppUpdate?.completeUpdate()
            CompleteState.RestartUpdate, CompleteState.LaterUpdate -> {}
            else -> googleAppUpdate?.completeUpdate()
        }
    }

    fun launchAppUpdateFlow(@AppUpdateType appUpdateType: Int, listener: ((available: Boolean) -> Unit)) {
        LoggerImpl.v("AppUpdate, startUpdateFlow($appUpdateType)")
        // Cleared after first use so only the first reporting callback reaches the caller.
        var oneTimeListener: ((available: Boolean) -> Unit)? = listener
        if (appUpdateType == AppUpdateType.Flexible ||
            appUpdateType == AppUpdateType.Immediate) {
            // go launch
            // IDP 업데이트 팝업 실행시 업데이트 진행 상태에 대한 callback listener
            val googleAppUpdateStatusListener = object :
                GoogleInAppUpdate.UpdateFlowListener {
                // update is not available
                override fun onNotAvailable() {
                    oneTimeListener?.invoke(false)
                    oneTimeListener = null
                    LoggerImpl.w("AppUpdate, startUpdateFlow - onNotAvailable.")
                }

                // 사용자가 업데이트팝업에서 취소버튼 누른경우 등
                override fun onCanceled() {
                    // A cancelled flexible update still reports true, a cancelled immediate one
                    // false.
                    oneTimeListener?.invoke(appUpdateType == AppUpdateType.Flexible)
                    oneTimeListener = null
                    LoggerImpl.w("AppUpdate, startUpdateFlow - onCanceled.")
                }

                // 개발자가 업데이트에 대한 처리를 진행할 수 있는 시점입니다.
                override fun onDeveloperTriggered() {
                    val savedAppVersion = prop.get(keyAppVersion)
                    val savedCompleteState = prop.get(keyCompleteState)
                    LoggerImpl.v("" +
                        "AppUpdate, startUpdateFlow - onDeveloperTriggered.\n" +
                        "    savedAppVersion: $savedAppVersion\n" +
                        "    savedCompleteState: $savedCompleteState\n"
                    )
                    // 최신 업데이트 여부 체크
                    if (appUpdateType == AppUpdateType.Flexible &&
                        savedAppVersion == (Android.appVersion ?: "")) {
                        // check update already ran
                        var completeState: Int? = null
                        if (savedCompleteState != null) {
                            completeState = Integer.parseInt(savedCompleteState)
                        }
                        if ((completeState == CompleteState.ImmediateUpdate) ||
                            (completeState == CompleteState.RestartUpdate))
                        {
                            googleAppUpdate?.completeUpdate()
                        }
                        else if (completeState == CompleteState.LaterUpdate) {
                            this.onDownloaded()
                        }
                        else {
                            googleAppUpdate?.completeUpdate()
                        }
                    }
                    else {
                        googleAppUpdate?.completeUpdate()
                    }
                }

                // flexible: Play 스토어 백그라운드에서 실제 다운로드중 (다운로드 시작 이후 해당 이벤트)
                override fun onDownloading() {
                    if (appUpdateType == AppUpdateType.Flexible) {
                        oneTimeListener?.invoke(true)
                        oneTimeListener = null
                    }
                }

                // flexible 에서만 사용, immediate 는 completeUpdate()에서 앱 재설치 접근
                // > flexible: 다운로드 완료, 설치 여부 결정할 수 있는 상태,
                override fun onDownloaded() {
                    if (appUpdateType == AppUpdateType.Flexible) {
                        // Posts an interwork URI through HiveLifecycle marking the flexible
                        // download as ready to install.
                        HiveLifecycle.onProcessUri("interwork://hive/appupdate/downloaded")
                        oneTimeListener?.invoke(true)
                        oneTimeListener = null
                    } else {
                        // Immediate flows install as soon as the download finishes.
                        googleAppUpdate?.completeUpdate()
                    }
                }
            }
            // go launchAppUpdateFlow
            if (googleAppUpdate != null) {
                googleAppUpdate.launchAppUpdateFlow(appUpdateType, googleAppUpdateStatusListener)
            }
        }
        else {
            LoggerImpl.w("AppUpdate, startUpdateFlow - invalid appUpdateType: ($appUpdateType)")
            oneTimeListener?.invoke(false)
            oneTimeListener = null
            return
        }
        // IDP 없는경우 업데이트 진행 불가
        if (googleAppUpdate == null) {
            listener(false)
            LoggerImpl.w("AppUpdate, startUpdateFlow - Idp GoogleAppUpdate Error.")
            oneTimeListener = null
        }
    }
}
