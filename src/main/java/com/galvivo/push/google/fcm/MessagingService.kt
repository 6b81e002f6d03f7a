/*
 * Receives Firebase token updates and push messages for this app. A new token is saved to Property
 * and reported to PushImpl. Each data message is copied into an Intent and passed through
 * PushConfig's receive-data steps. When those steps return an intent that allows it, the intent
 * sets the push type and can be re-broadcast within the app. Both callbacks set
 * HiveCoreInitializer.initContext when it is not yet set, so later code has a context even when
 * the service runs first.
 */
package com.galvivo.push.google.fcm

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galvivo.base.Property
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushConfig
import com.galvivo.push.PushImpl
import com.galvivo.push.PushKeys

class MessagingService : FirebaseMessagingService() {

    // Firebase hands a new or rotated token here; it is kept and sent as Fcm.initialize sends the first one.
    override fun onNewToken(token: String) {
        // The context is set before Property is used, so saving the token works even when the
        // service is the first code to run.
        if (!HiveCoreInitializer.isInitContextInitialized) HiveCoreInitializer.initContext = applicationContext
        Property.INSTANCE.apply {
            setValue(PushKeys.REGID_FCM, token)
            writeProperties()
        }
        PushImpl.onNewToken(PushImpl.RemotePushType.FCM)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Messages carrying the "af-uinstall-tracking" key are dropped without any handling or
        // logging.
        if (remoteMessage.data.containsKey("af-uinstall-tracking")) return

        // Firebase Messaging Service에서 콜백 받았을 시 context 처리
        val context: Context = if (HiveCoreInitializer.isInitContextInitialized) {
            HiveCoreInitializer.initContext
        } else {
            baseContext.also { HiveCoreInitializer.initContext = it.applicationContext }
        }

        LoggerImpl.dL("[FirebaseMsgService] From: ${remoteMessage.from}")
        LoggerImpl.dR("[FirebaseMsgService] From")

        val data = remoteMessage.data
        if (data.isNotEmpty()) {
            LoggerImpl.dL( "[FirebaseMsgService] Message data payload: $data")
            LoggerImpl.dR( "[FirebaseMsgService] Message data payload")
            val intent = Intent()
            // Every data entry becomes a String extra under its own key.
            data.keys.forEach {
                LoggerImpl.dL("[FirebaseMsgService] $it = ${data[it]}")
                intent.putExtra(it, data[it])
            }
            // Numeric payload values arrive as strings; store them as Int extras.
            runCatching {
                // If a value is not a number, toInt throws and runCatching ends the block. That
                // key and the ones after it keep their String values. For example, noticeID "12"
                // becomes Int 12, while noticeID "x" leaves all three keys as strings.
                intent.getStringExtra("noticeID")?.let {
                    intent.putExtra("noticeID", it.toInt())
                }
                intent.getStringExtra("buckettype")?.let {
                    intent.putExtra("buckettype", it.toInt())
                }
                intent.getStringExtra("bucketsize")?.let {
                    intent.putExtra("bucketsize", it.toInt())
                }
            }
            intent.putExtra("isRemotePush", true)

            // setReceiveDataNew processes the intent first, and its result goes to setReceiveData.
            // A null result returns from the method, which also skips the notification log below.
            PushConfig.setReceiveData(context, receiveData = PushConfig.setReceiveDataNew(context, receiveData = intent))?.apply receiveData@{
                // A missing isRemotePushOperation flag counts as true; only an explicit false
                // stops here, and that also skips the notification log.
                if (!getBooleanExtra("isRemotePushOperation", true)) return
                LoggerImpl.d( message = "[FirebaseMsgService] setPushType")
                PushConfig.setPushType(context, intent = this)
                // A null or blank broadcastAction skips the broadcast, but the method carries on.
                getStringExtra("broadcastAction").also { broadcastAction ->
                    if (broadcastAction.isNullOrBlank()) return@also
                    LoggerImpl.d( message = "[FirebaseMsgService] start broadcasting : $broadcastAction")
                    // The broadcast carries every extra of the processed intent, so it is addressed to this app alone.
                    Intent(broadcastAction).apply {
                        putExtras(this@receiveData)
                        setPackage(context.packageName)
                        LoggerImpl.d( message = "[FirebaseMsgService] context.getPackageName() : ${context.packageName}")
                        context.sendBroadcast(this)
                    }
                }
            } ?: return
        }
        // This is reached when the data is empty or the data handling ran to its end; the
        // notification part is only logged.
        remoteMessage.notification?.let {
            LoggerImpl.d( message = "[FirebaseMsgService] Message Notification Body: ${it.body}")
        }
    }
}
