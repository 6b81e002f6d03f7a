/*
 * Static helpers on the companion object read device and app details: display density, package
 * name, API level, primary ABI and advertising ID. They also open this app's system settings page
 * through the main activity that HbrwSDK holds.
 */
package com.veldevik.os

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veldevik.HbrwSDK

class HbrwOS {
    companion object {
        /* 화면 밀도 가져오기*/
        fun getDensity(context: Context): Float {
            return context.getResources().getDisplayMetrics().density
        }

        /* 패키지명 가져오기*/
        fun getApplicationId(context: Context): String {
            return context.packageName.toString()
        }

        /* sdk 버전*/
        fun getSdkVersion(): Int {
            return android.os.Build.VERSION.SDK_INT
        }

        /* abi 버전 확인*/
        val ABI: String
            get() = android.os.Build.SUPPORTED_ABIS[0].toString()

        /**
         * Returns the advertising ID, which the library may give as null. Any exception from the
         * lookup is recorded in Crashlytics and turned into the literal "error".
         */
        fun getAdid(context: Context): String? {
            var id: String? = ""

            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).id
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)

                id = "error"
            }

            return id
        }

        /*해당 앱 설정창 열기*/
        fun openSettingApp() {
            val activity = HbrwSDK.getInstance().mainActivity

            // The package URI, as in package:<this app's id>, points the details screen at this
            // app.
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }
}
