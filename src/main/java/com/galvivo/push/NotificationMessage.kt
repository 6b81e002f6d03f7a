/*
 * Handles a tap on a push notification without showing any UI: it reports the open, stores the
 * payload, clears badges and shown messages, then routes to a web address or an app component and
 * finishes. The notification extras drive every step, and a missing bundle is treated as empty.
 */
package com.galvivo.push

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl

/**
 * NotificationMessage
 *
 * 푸시 클릭 이벤트 처리를 위한 activity
 */
internal class NotificationMessage : Activity() {
    private val TAG = "NotificationMessage"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val data = intent.extras ?: Bundle()
        // Ensures later PushNetwork and PushConfig calls have a context even when the SDK has not
        // been initialized yet.
        if (!HiveCoreInitializer.isInitContextInitialized()) {
            Configuration.context = applicationContext
        }

        //just click in open message
        if (!data.getString("open").isNullOrBlank()) {
            // Failures are only logged; the tap handling continues regardless of the result.
            PushNetwork.opens(data){
                if(it.response.isFailure){
                    LoggerImpl.wL(Push.TAG, "[NotificationMessage::onCreate] <PushNetwork.opens> failed ${it.response}")
                    LoggerImpl.wR(Push.TAG, "[NotificationMessage::onCreate] <PushNetwork.opens> failed")
                }
            }
        }
        //save received push data
        PushConfig.saveReceivedPush(this, data)
        //clear notification bar & init badge count ---------------------------------------------->
        PushConfig.clearBadge(this)
        MsgsOfNoticeID.clearAllMsgs(this)
        //<---------------------------------------------- end clear notification bar & init badge
        val active = data.getString("active")
        if (!active.isNullOrBlank()
            && active.length > 3 && active
                .subSequence(0, 3) == "web"
        ) {
            // Drops the three-letter prefix and the one separator character after it, so
            // "web:page" opens "page".
            val localUrl = active.substring(4)
            val uri = Uri.parse(localUrl)
            val viewIntent = Intent(Intent.ACTION_VIEW, uri)
            viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityCatching(viewIntent) { e: Throwable ->
                e.printStackTrace()
            }
        } else {
            var packageName = data.getString("packageName")
            // Without a packageName extra the target defaults to this application.
            if (packageName == null) {
                packageName = application.packageName
            }
            val className = data.getString("className")
            // With no className nothing is launched and the activity simply finishes.
            if (packageName != null && className != null) {
                val component = ComponentName(packageName, className)
                if (!isLaunchableComponent(component)) {
                    LoggerImpl.wL(Push.TAG, "[NotificationMessage::onCreate] component is not exported: $component")
                    finish()
                    return
                }
                val newIntent = Intent(Intent.ACTION_MAIN)
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                newIntent.component = component
                newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The whole push payload is forwarded to the launched activity.
                newIntent.putExtras(data)
                startActivityCatching(newIntent)
            }
        }
        finish()
    }

    private fun isLaunchableComponent(component: ComponentName): Boolean {
        // Components of other packages pass without an export check; only components of this
        // package must be exported, and one the package manager cannot find counts as not
        // launchable.
        if (component.packageName != application.packageName) return true
        return try {
            packageManager.getActivityInfo(component, 0).exported
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
