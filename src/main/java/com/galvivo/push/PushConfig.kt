/*
 * Turns a push (the data of a remote message, or a local push's extras, under the same names:
 * noticeID, title, msg, bigmsg, ticker, icon, icon_color, groupId, buckettype, bucketsize, active,
 * open...) into a notification whose tap opens NotificationMessage, and keeps what NotificationMessage
 * needs afterwards.
 */
package com.galvivo.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

internal object PushConfig {
    private const val CHANNEL_ID = "hive_push"

    /**
     * The extras of a local push, under the names a remote push's data uses.
     */
    fun toIntent(localPush: Push.LocalPush): Intent = Intent().apply {
        putExtra("noticeID", localPush.noticeID)
        putExtra("title", localPush.title)
        putExtra("msg", localPush.msg)
        putExtra("after", localPush.after)
        putExtra("groupId", localPush.groupId)
        putExtra("bigmsg", localPush.bigmsg)
        putExtra("ticker", localPush.ticker)
        putExtra("type", localPush.type)
        putExtra("icon", localPush.icon)
        putExtra("sound", localPush.sound)
        putExtra("active", localPush.active)
        putExtra("broadcastAction", localPush.broadcastAction)
        putExtra("buckettype", localPush.buckettype)
        putExtra("bucketsize", localPush.bucketsize)
        putExtra("bigpicture", localPush.bigpicture)
        putExtra("icon_color", localPush.icon_color)
    }

    /**
     * Completes a newly received remote push: without a noticeID it gets one from the time, so it
     * does not replace another push's notification; a blank title becomes the app's name.
     */
    fun setReceiveDataNew(context: Context, receiveData: Intent): Intent = receiveData.apply {
        if (!hasExtra("noticeID")) {
            putExtra("noticeID", (System.currentTimeMillis() / 1000 % Int.MAX_VALUE).toInt())
        }
        if (getStringExtra("title").isNullOrBlank()) {
            putExtra("title", context.applicationInfo.loadLabel(context.packageManager).toString())
        }
    }

    /**
     * Null when the push has no text to show. Otherwise the same intent, whose isRemotePushOperation
     * is false while the app is in the foreground and remote pushes are not shown while it runs.
     */
    fun setReceiveData(context: Context, receiveData: Intent?): Intent? {
        if (receiveData == null || (receiveData.getStringExtra("msg").isNullOrBlank() && receiveData.getStringExtra("bigmsg").isNullOrBlank())) {
            LoggerImpl.w(Push.TAG, "[PushConfig] received push has no message: ${receiveData?.extras}")
            return null
        }
        property(context)
        return receiveData.putExtra("isRemotePushOperation", !PushImpl.isForeground || PushImpl.isRemotePushEnabledWhileRunning)
    }

    /**
     * Posts the push's notification under its noticeID. A buckettype other than 0 shows the latest
     * bucketsize messages of that noticeID together.
     */
    fun setPushType(context: Context, intent: Intent) {
        val noticeID = intent.getIntExtra("noticeID", 0)
        val msg = intent.getStringExtra("msg").orEmpty()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.applicationInfo.loadLabel(context.packageManager), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val contentIntent = Intent(context, NotificationMessage::class.java).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!contentIntent.hasExtra("className")) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.let {
                contentIntent.putExtra("packageName", it.packageName).putExtra("className", it.className)
            }
        }
        val iconName = intent.getStringExtra("icon").orEmpty()
        val icon = iconName.takeIf { it.isNotBlank() }?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }
            ?.takeIf { it != 0 } ?: context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(msg)
            .setTicker(intent.getStringExtra("ticker")?.ifBlank { null } ?: msg)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setNumber(notificationManager.activeNotifications.size + 1)
            .setContentIntent(
                PendingIntent.getActivity(context, noticeID, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
        intent.getStringExtra("bigmsg")?.takeIf { it.isNotBlank() }?.let {
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(it))
        }
        if (intent.getIntExtra("buckettype", 0) != 0) {
            val style = NotificationCompat.InboxStyle()
            MsgsOfNoticeID.addMsg(context, noticeID, msg, intent.getIntExtra("bucketsize", 6)).forEach { style.addLine(it) }
            builder.setStyle(style)
        }
        intent.getStringExtra("icon_color")?.let { runCatching { builder.setColor(Color.parseColor(it)) } }
        intent.getStringExtra("groupId")?.takeIf { it.isNotBlank() }?.let { builder.setGroup(it) }
        notificationManager.notify(noticeID, builder.build())
    }

    /**
     * Keeps the extras of the push opened last.
     */
    fun saveReceivedPush(context: Context, data: Bundle) {
        val json = JSONObject()
        data.keySet().forEach { key ->
            @Suppress("DEPRECATION")
            json.put(key, JSONObject.wrap(data.get(key)))
        }
        property(context).apply {
            setValue(PushKeys.RECEIVED_PUSH, json.toString())
            writeProperties()
        }
    }

    /**
     * Clears the app's notifications from the notification bar, which resets the count the next
     * notification shows.
     */
    fun clearBadge(context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    // Property needs the SDK's context, which a push received before the SDK starts has to give.
    private fun property(context: Context): Property {
        if (!HiveCoreInitializer.isInitContextInitialized) {
            HiveCoreInitializer.initContext = context.applicationContext
        }
        return Property.INSTANCE
    }
}
