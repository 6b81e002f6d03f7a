/*
 * Schedules a daily alarm whose broadcast posts a notification. create must run first, since it
 * stores the activity whose application context builds the alarm intent and the AlarmManager used
 * to set and cancel it. setAlarm, cancelAlarm and test all build the same broadcast PendingIntent
 * aimed at this receiver with request code 0, so a cancel matches what was set. When the alarm
 * fires, onReceive makes sure the notification channel exists and then posts a notification that
 * opens the app.
 */
package com.veldevik.os

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import java.util.Calendar
import java.util.Date

class HbrwNotification : BroadcastReceiver() {
    /**
     * Assigned only in onReceive, before the channel and notification helpers use it; create does
     * not set it.
     */
    private lateinit var notificationManager: NotificationManager
    private lateinit var mainActivity: Activity
    private var alarmManager: AlarmManager? = null

    companion object {
        /**
         * A fixed ID means each new notification replaces the previous one instead of stacking.
         */
        private const val NOTIFICATION_ID   = 0
        private const val CHANNEL_ID        = "veldevik_nofification_channel"
        private const val CHANNEL_NAME      = "Example Studio"
    }

    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            // Creating a channel that already exists keeps its current settings, so running this
            // on every alarm does not reset them.
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.TRANSPARENT
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    private fun deliverNotification(context: Context) { //컨텐츠 인텐트란, 알림영역에 노출될 인텐트이다.
        // Falls back to an empty Intent when the package has no launch activity.
        val contentIntent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        val contentPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, contentIntent, PendingIntent.FLAG_IMMUTABLE)
        //빌더클래스를 활용하여 노티피케이션 객체가 가저야 할 정보를 정하고, 노티피케이션을 가저온다.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentTitle("알람이개굴")
            .setContentText("알람 내용이개굴")
            .setContentIntent(contentPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true) //사용자가 알림을 눌렀을 때 자동으로 취소된다.
            .setDefaults(NotificationCompat.DEFAULT_ALL)
        // Posting goes through the manager set in onReceive, under the fixed ID.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    fun cancelAlarm() {
        val intent = Intent(mainActivity.application, HbrwNotification::class.java)
        val pendingIntent = PendingIntent.getBroadcast(mainActivity.application, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        // If create found no AlarmManager, nothing is cancelled; mainActivity must still have been
        // set by create, or the intent above throws.
        alarmManager?.cancel(pendingIntent)
    }

    fun create(activity: Activity) {
        mainActivity = activity
        alarmManager = mainActivity.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("KAMI", "onReceive")
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel(context)
        deliverNotification(context)
    }

    fun setAlarm(hour: Int, minute: Int) {
        val intent = Intent(mainActivity.application, HbrwNotification::class.java)
        val pendingIntent = PendingIntent.getBroadcast(mainActivity.application, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // 기존 알람 해제
        alarmManager?.cancel(pendingIntent)

        // 현재 시간 받아오기
        val calendar = Calendar.getInstance().apply {
            // Only hour, minute and second are overwritten; the date and the milliseconds stay
            // those of the current time.
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
        }

        val today = Date()
        // Example: at 14:30, setAlarm(9, 0) gives 09:00 today, which has passed, so the first
        // alarm is 09:00 tomorrow; setAlarm(18, 0) fires today.
        if (calendar.time < today) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // 반복 알람 설정
        alarmManager?.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent)
    }


    @RequiresApi(Build.VERSION_CODES.M)
    fun test() {
        val intent = Intent(mainActivity.application, HbrwNotification::class.java)
        val pendingIntent = PendingIntent.getBroadcast(mainActivity.application, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // 현재 시간 받아오기
        val calendar = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()

            set(Calendar.HOUR_OF_DAY, 6)
            set(Calendar.MINUTE, 50)
            set(Calendar.SECOND, 0)
        }

        // The 06:50 calendar is only logged and takes no part in scheduling.
        Log.d("KAMI", calendar.time.toString())

        // Fires once, 60,000 ms after the call, and may run while the device is idle.
        alarmManager?.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, pendingIntent)
    }
}
