// Stand-in for the scrambled name of app-update 2.1.0's AppUpdateInfo: a thin wrapper over the served class.
package B0

import com.google.android.play.core.appupdate.AppUpdateInfo

class a_2(val info: AppUpdateInfo) {
    /** installStatus */
    fun a(): Int = info.installStatus()

    /** isUpdateTypeAllowed */
    fun b(appUpdateType: Int): Boolean = info.isUpdateTypeAllowed(appUpdateType)

    /** updateAvailability */
    fun d(): Int = info.updateAvailability()

    override fun toString(): String = info.toString()
}
