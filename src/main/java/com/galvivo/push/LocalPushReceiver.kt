package com.galvivo.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvivo.core.HiveCoreInitializer

/**
 * Fires a local push set by PushImpl.registerLocalPush: posts its notification, unless the app is
 * in the foreground and local pushes are not shown while it runs (Push.setForegroundPush), and
 * hands it on to its broadcastAction.
 */
class LocalPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!HiveCoreInitializer.isInitContextInitialized) {
            HiveCoreInitializer.initContext = context.applicationContext
        }
        PushImpl.removeLocalPushId(intent.getIntExtra("noticeID", 0))
        if (PushImpl.isForeground && !PushImpl.isLocalPushEnabledWhileRunning) return
        PushConfig.setPushType(context, intent)
        intent.getStringExtra("broadcastAction")?.takeIf { it.isNotBlank() }?.let {
            context.sendBroadcast(Intent(it).putExtras(intent).setPackage(context.packageName))
        }
    }
}
