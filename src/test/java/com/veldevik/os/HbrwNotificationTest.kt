package com.veldevik.os

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.veldevik.Bridge
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HbrwNotificationTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun stop() = StubServer.stop()

    @Test
    fun dailyAlarmIsSetAtTheNextGivenTimeCancelledAndPostsItsNotification() {
        val notification = HbrwNotification().apply { create(Bridge.start()) }
        val now = Calendar.getInstance()
        // A time passed an hour ago today is set for tomorrow; setting again replaces the alarm.
        for (hoursAhead in listOf(-1, 2)) {
            val at = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, hoursAhead) }
            notification.setAlarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
            val alarm = alarmManager.scheduledAlarms.single()
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
            val expected = (now.clone() as Calendar).apply {
                add(Calendar.HOUR_OF_DAY, if (hoursAhead < 0) 24 + hoursAhead else hoursAhead)
                set(Calendar.SECOND, 0)
            }
            assertEquals(expected.timeInMillis / 1000, alarm.triggerAtTime / 1000)
        }

        assertNull(notifications.getNotification(0))
        alarmManager.fireAlarm(alarmManager.scheduledAlarms.single()); ShadowLooper.idleMainLooper()
        val shown = notifications.getNotification(0)
        assertEquals("알람이개굴", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("알람 내용이개굴", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        notification.cancelAlarm()
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }
}
