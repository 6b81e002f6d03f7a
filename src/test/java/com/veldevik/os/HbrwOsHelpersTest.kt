package com.veldevik.os

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.CombinedVibration
import android.os.IVibratorManagerService
import android.os.VibrationEffect
import android.provider.Settings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.journeyapps.barcodescanner.CaptureActivity
import com.veldevik.Bridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.lang.reflect.Proxy
import kotlin.concurrent.thread

/** The bridge's OS helpers, as a game script calls them, on the running main activity. */
@RunWith(RobolectricTestRunner::class)
class HbrwOsHelpersTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    @Config(qualifiers = "xhdpi")
    fun deviceFiguresAndSettingsComeFromTheSystem() {
        val activity = Bridge.start()
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val network = HbrwNetwork.getInstance()
        assertEquals(true to "Wifi", network.getConnected() to network.getNetworkInterface())
        // Within a second the last answer is kept; after it the system is asked again.
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).clearAllNetworks()
        assertEquals("Wifi", network.getNetworkInterface())
        Thread.sleep(1100)
        assertEquals(false to "None", network.getConnected() to network.getNetworkInterface())

        shadowOf(activity.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 8_000_000_000; availMem = 3_000_000_000
        })
        assertEquals(listOf(8_000_000_000, 3_000_000_000, 5_000_000_000),
            listOf(HbrwMemory.getPhysicalMemory(), HbrwMemory.getAvailableMemory(), HbrwMemory.getUsedMemory()))

        assertEquals(2f, HbrwOS.getDensity(activity))
        assertEquals(activity.packageName, HbrwOS.getApplicationId(activity))
        assertEquals(Build.VERSION.SDK_INT, HbrwOS.getSdkVersion())
        // No Play services here: the advertising id fails, is recorded and answers "error".
        var adid: String? = null
        thread { adid = HbrwOS.getAdid(activity) }.join()
        assertEquals("error", adid)
        assertFalse(FirebaseCrashlytics.getInstance().recordedExceptions.isEmpty())

        HbrwOS.openSettingApp()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:${activity.packageName}",
            settings.action to settings.dataString)
    }

    @Test
    fun locationPermissionStatusFollowsFeatureAndGrants() {
        val activity = Bridge.start()
        val location = HbrwLocation.getInstance()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, false)
        assertEquals("restricted", location.getPermissionStatus())
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        assertEquals("denied", location.getPermissionStatus())
        fun request(ms: Long) = Bridge.answer(ms) { cb -> location.setOnSuccess(cb); location.setOnFail(cb); location.requestLocation() }
        assertNull(request(100))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertEquals("authorized" to false, location.getPermissionStatus() to location.isFinePrecision())
        // Past the manifest's Play services version check, the request fails as Play services' app is not installed here.
        val (result, json) = request(15_000)!!
        assertEquals("fail", result)
        assertTrue(json, json.contains("not available on this device"))
        val (lastResult, lastJson) = Bridge.answer { cb -> location.setOnSuccess(cb); location.setOnFail(cb); location.requestLastLocation() }!!
        assertEquals("fail", lastResult)
        assertTrue(lastJson, lastJson.contains("not available on this device"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(location.isFinePrecision())
    }

    @Test
    fun qrScanAnswersAResultACancelAndAMissingCameraPermission() {
        val activity = Bridge.start()
        fun scan(resultCode: Int, data: Intent?): Pair<String, String> {
            var answer: Pair<String, String>? = null
            HbrwScanner.instance.scan { r, j -> answer = r to j }
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
            shadowOf(activity).receiveResult(started.intent, resultCode, data)
            return answer!!
        }
        assertEquals("success" to "hello", scan(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "hello")))
        assertEquals("Scanned: hello", ShadowToast.getTextOfLatestToast())
        assertEquals("fail" to """{"code":-7303,"message":"cancel"}""", scan(Activity.RESULT_CANCELED, null))
        assertEquals(-7302, org.json.JSONObject(scan(Activity.RESULT_CANCELED,
            Intent().putExtra("MISSING_CAMERA_PERMISSION", true)).second).getInt("code"))
        assertEquals(-7301, org.json.JSONObject(scan(Activity.RESULT_CANCELED, Intent()).second).getInt("code"))
    }

    @Test
    fun hapticPlaysTheWaveformAndStops() {
        // Robolectric has no vibrator manager service: one that records its calls stands in the system's place.
        val calls = mutableListOf<Pair<String, Array<Any?>>>()
        ShadowServiceManager.addBinderService("vibrator_manager", IVibratorManagerService::class.java,
            Proxy.newProxyInstance(IVibratorManagerService::class.java.classLoader, arrayOf(IVibratorManagerService::class.java)) { _, m, a ->
                calls.add(m.name to (a ?: emptyArray())); null } as IVibratorManagerService)
        Bridge.start()
        HbrwHaptic.getInstance().play("0.1, 0.25", "0.5, 1")
        assertEquals(CombinedVibration.createParallel(VibrationEffect.createWaveform(longArrayOf(100, 250), intArrayOf(127, 255), -1)),
            calls.single { it.first == "vibrate" }.second[3])
        HbrwHaptic.getInstance().stop()
        assertEquals("cancelVibrate", calls.last().first)
    }
}
