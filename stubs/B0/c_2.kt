// Stand-in for the scrambled name of app-update 2.1.0's AppUpdateManagerFactory.
package B0

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

object c_2 {
    /** create */
    fun a(context: Context): b_2 = b_2(AppUpdateManagerFactory.create(context))
}
