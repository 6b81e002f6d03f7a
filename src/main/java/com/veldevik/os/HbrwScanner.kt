/*
 * Runs a journeyapps barcode scan through the main activity's ActivityResultRegistry and reports
 * the outcome to an SdkBinderCallback. scan stores the callback, registers a fresh launcher and
 * launches it. The result handler turns the outcome into "success" with the scanned text or "fail"
 * with a JSON error from HbrwInfoToLua, then unregisters. onFinish and scannerLauncher are shared
 * between scan and the handler, so a second scan started before the first returns replaces both.
 */
package com.veldevik.os

import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

import android.content.Intent
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher

import com.veldevik.HbrwSDK
import com.veldevik.SdkBinderCallback
import com.veldevik.util.HbrwInfoToLua

class HbrwScanner private constructor() {
    private val mTag: String = HbrwScanner::class.java.getName();

    private var scannerLauncher: ActivityResultLauncher<ScanOptions>? = null
    private var onFinish: SdkBinderCallback? = null

    /**
     * This registers on the registry directly with no lifecycle owner, so nothing removes it
     * automatically. unregister must run after each result.
     */
    private fun register() {
        val activity = HbrwSDK.getInstance().mainActivity

        scannerLauncher = activity.activityResultRegistry
            .register("key for what?", ScanContract()) { result: ScanIntentResult? ->
                val mainActivity = HbrwSDK.getInstance().mainActivity
                // Null contents means no barcode was read. The error code then depends on the
                // intent: none gives -7303 cancel, a MISSING_CAMERA_PERMISSION extra gives -7302,
                // and any other intent gives -7301.
                if (result!!.contents == null) {
                    var error = ""

                    if (result.originalIntent == null) {
                        error = HbrwInfoToLua.makeJsonObject(-7303, "cancel").toString()
                    } else {
                        var intent: Intent = result.getOriginalIntent()!!
                        if (intent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                            Toast.makeText(
                                mainActivity,
                                "Cancelled due to missing camera permission",
                                Toast.LENGTH_LONG
                            ).show()
                            error =
                                HbrwInfoToLua.makeJsonObject(-7302, "missing camera permission.")
                                    .toString()
                        } else {
                            error = HbrwInfoToLua.makeJsonObject(-7301, "unknown.").toString()
                        }
                    }

                    if (onFinish != null) {
                        onFinish!!.onFinish("fail", error)
                    }
                } else {
                    Toast.makeText(
                        mainActivity,
                        "Scanned: " + result.contents,
                        Toast.LENGTH_LONG
                    ).show()

                    if (onFinish != null) {
                        onFinish!!.onFinish("success", result.contents)
                    }
                }

                // Unregistering after every result means each launcher serves exactly one scan.
                unregister()
            }
    }

    private fun unregister() {
        if (scannerLauncher != null) {
            scannerLauncher!!.unregister()
        }
        // Clearing the field makes the next scan register a new launcher.
        scannerLauncher = null
    }

    fun scan(callback: SdkBinderCallback) {
        onFinish = callback

        // 인텐트 실행
        register()
        val options = ScanOptions()
        if (scannerLauncher != null) {
            scannerLauncher!!.launch(options)
        }
    }

    companion object {
        @Volatile
        private var sInstance: HbrwScanner? = null

        // 싱글톤
        val instance: HbrwScanner
            get() {
                // This is double-checked locking on the @Volatile field. The outer check skips the
                // lock once the instance exists, and the inner check stops two threads that both
                // saw null from each building an instance.
                if (sInstance == null) {
                    synchronized(this) {
                        if (sInstance == null) {
                            sInstance = HbrwScanner()
                        }
                    }
                }
                return sInstance!!
            }
    }
}
