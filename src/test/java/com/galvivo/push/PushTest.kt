package com.galvivo.push

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.push.google.fcm.MessagingService
import com.veldevik.Bridge
import com.veldevik.Bridge.poll
import com.veldevik.Bridge.signInGuest
import com.veldevik.Bridge.waitFor
import com.veldevik.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import stubs.server.PushRoutes
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val alarms get() = alarmManager.scheduledAlarms
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @After
    fun stop() = StubServer.stop()

    // Firebase hands tokens and messages to the app's messaging service through these intents.
    private fun deliver(intent: Intent) = Robolectric.buildService(MessagingService::class.java).create().get().handleIntent(intent)

    private fun setRemotePush(notice: Boolean, night: Boolean) = Bridge.await { Bridge.hive.setRemotePush(Push.RemotePush(notice, night), it) }

    private fun getRemotePush() = Bridge.await { Bridge.hive.getRemotePush(it) }.let { (result, json) -> result to JSONObject(json).getJSONObject("info").toString() }

    private fun setPushSettings(remote: Boolean, local: Boolean) =
        assertEquals("success", Bridge.await { Bridge.hive.setPushSettings(remote, local, it) }.first)

    @Test
    fun remotePushSettingIsKeptByTheStandInOnceATokenArrives() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        signInGuest()
        // No token yet: the setting is kept here only and the answer says so.
        val (result, json) = setRemotePush(notice = false, night = true)
        assertEquals("fail", result)
        assertTrue(json, json.contains("not registered"))

        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"))
        // The new token is registered with the setting kept here; the next setting goes after it.
        poll { PushRoutes.registrations.values.firstOrNull { it.optString("token") == "fcm-token-1" } }
        assertEquals("success", setRemotePush(notice = true, night = false).first)
        // What comes back is the stand-in's copy, not the one kept here.
        Property.INSTANCE.setValue(PushKeys.IS_AGREE_NOTICE, "false")
        assertEquals("success" to """{"isAgreeNotice":true,"isAgreeNight":false}""", getRemotePush())

        setPushSettings(remote = true, local = false)
        val setting: Push.PushSetting = waitFor { done -> Push.getForegroundPush(object : Push.PushSettingListener {
            override fun onPushSetting(result: ResultAPI, pushSetting: Push.PushSetting) = done(pushSetting)
        }) }
        assertTrue(setting.isRemotePushEnabledWhileRunning && !setting.isLocalPushEnabledWhileRunning)
    }

    @Test
    fun localPushAlarmsAreSetCancelledAndPostTheirNotification() {
        Bridge.start()
        for (id in 1..5) {
            val push = JSONObject().put("noticeID", id).put("title", "Title $id").put("msg", "Text $id").put("after", 60 * id).put("broadcastAction", "com.veldevik.LOCAL")
            val (result, json) = Bridge.await { Bridge.hive.registerLocalPush(push, it) }
            assertEquals(json, "success", result)
        }
        assertEquals(5, alarms.size)
        assertTrue(alarms.minOf { it.triggerAtTime } - System.currentTimeMillis() in 50_000..60_000)

        // While the game runs in front a local push shows only when the setting allows it.
        alarmManager.fireAlarm(alarms.minBy { it.triggerAtTime }); ShadowLooper.idleMainLooper()
        assertNull(notifications.getNotification(1))
        setPushSettings(remote = false, local = true)
        alarmManager.fireAlarm(alarms.minBy { it.triggerAtTime }); ShadowLooper.idleMainLooper()
        val shown = notifications.getNotification(2)
        assertEquals("Title 2", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Text 2", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(context.packageName, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "com.veldevik.LOCAL" }.`package`)

        Bridge.hive.unregisterLocalPush(3)
        Bridge.hive.unregisterLocalPushes(arrayListOf(4))
        assertEquals(1, alarms.size)
        Bridge.hive.unregisterAllLocalPushes()
        assertEquals(0, alarms.size)
    }

    @Test
    fun receivedMessagePostsItsNotificationAndItsTapReportsTheOpen() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        val message = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "100000000001")
            .putExtra("noticeID", "7").putExtra("title", "News").putExtra("msg", "Body")
            .putExtra("open", JSONObject().put("pushId", "p-7").toString()).putExtra("broadcastAction", "com.veldevik.PUSH")
        deliver(message)
        ShadowLooper.idleMainLooper()
        assertNull(notifications.getNotification(7))
        setPushSettings(remote = true, local = false)
        deliver(message)
        ShadowLooper.idleMainLooper()
        val shown = notifications.getNotification(7)
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The game's own receiver gets the push under the action it names, and no other app does.
        assertEquals(context.packageName, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "com.veldevik.PUSH" }.`package`)

        // A tap opens NotificationMessage, which reports the open and starts the game with the push.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(NotificationMessage::class.java.name, tap.component!!.className)
        Robolectric.buildActivity(NotificationMessage::class.java, tap).setup()
        assertEquals("p-7", poll { PushRoutes.opens.firstOrNull() }.getString("pushId"))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("News", started.getStringExtra("title"))
        assertEquals(0, notifications.size())
    }

    @Test
    fun pushPermissionIsAskedUntilGranted() {
        val activity = Bridge.start()
        fun ask() = Bridge.hive.requestPushPermission().let { shadowOf(activity).lastRequestedPermission }
        fun answer(asked: ShadowActivity.PermissionsRequest, result: Int) =
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        val denied = ask()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), denied.requestedPermissions.toList())
        answer(denied, PackageManager.PERMISSION_DENIED)
        val granted = ask()
        assertNotSame(denied, granted)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        answer(granted, PackageManager.PERMISSION_GRANTED)
        assertSame(granted, ask())
    }

    @Test
    fun aMessageWhileTheGameIsInTheBackgroundPostsWhateverTheForegroundSetting() {
        Bridge.start()
        setPushSettings(remote = false, local = false)
        Bridge.hive.onPause() // as MainActivity.onPause hands it on
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("noticeID", "8").putExtra("msg", "Away"))
        ShadowLooper.idleMainLooper()
        assertEquals("Away", notifications.getNotification(8).extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
