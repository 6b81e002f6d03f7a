// Stand-in for the scrambled name of app-update 2.1.0's AppUpdateManager: a thin wrapper that hands each
// call on to the served manager.
package B0

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateManager
import E0.a_2 as InstallListener

class b_2(private val manager: AppUpdateManager) {
    /** registerListener */
    fun a(listener: InstallListener) = manager.registerListener(listener)

    /** unregisterListener */
    fun e(listener: InstallListener) = manager.unregisterListener(listener)

    /** completeUpdate */
    fun c(): Task<Void> = manager.completeUpdate()

    /** getAppUpdateInfo; a failed lookup stays a failed task. */
    fun d(): Task<a_2> = manager.appUpdateInfo.continueWith { a_2(it.result) }

    /** startUpdateFlowForResult */
    fun b(appUpdateInfo: a_2, appUpdateType: Int, activity: Activity, requestCode: Int): Boolean =
        manager.startUpdateFlowForResult(appUpdateInfo.info, appUpdateType, activity, requestCode)
}
