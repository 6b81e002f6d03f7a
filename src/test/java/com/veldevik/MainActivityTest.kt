package com.veldevik

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.ui.OnActivityLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun lifecycleReachesTheListenersRegisteredWithHiveActivity() {
        val seen = mutableListOf<String>()
        val listener = object : OnActivityLifecycle() {
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { seen += "create" }
            override fun onStart(activity: Activity) { seen += "start" }
            override fun onResume(activity: Activity) { seen += "resume" }
            override fun onPause(activity: Activity) { seen += "pause" }
            override fun onStop(activity: Activity) { seen += "stop" }
            override fun onDestroy(activity: Activity) { seen += "destroy" }
            override fun onNewIntent(activity: Activity, intent: Intent?) { seen += "newIntent:${intent?.action}" }
            override fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) { seen += "focus:$hasFocus" }
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                seen += "result:$requestCode/$resultCode"
            }
            override fun onRequestPermissionsResult(
                activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray
            ) { seen += "permission:$requestCode/${permissions.joinToString()}" }
        }
        HiveActivity.registerHiveActivityLifecycleListeners(listener)
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = controller.get()
            assertSame(activity, HbrwSDK.getInstance().mainActivity)
            assertSame(activity, HiveActivity.recentActivity)
            controller.windowFocusChanged(true)
            controller.newIntent(Intent("game.open"))
            val picked = Intent("game.pick")
            @Suppress("DEPRECATION")
            activity.startActivityForResult(picked, 7)
            shadowOf(activity).receiveResult(picked, Activity.RESULT_OK, null)
            @Suppress("DEPRECATION")
            activity.onRequestPermissionsResult(3, arrayOf("android.permission.CAMERA"), intArrayOf(0))
            controller.pause().stop().destroy()
        } finally {
            HiveActivity.unregisterHiveActivityLifecycleListeners(listener)
        }
        assertEquals(
            listOf(
                "create", "start", "resume", "focus:true", "newIntent:game.open",
                "result:7/-1", "permission:3/android.permission.CAMERA", "pause", "stop", "destroy"
            ),
            seen
        )
    }
}
