package com.galvivo.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.galvivo.Configuration
import com.galvivo.Permission
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI
import com.galvivo.platformhelper.PlatformShare
import com.veldevik.Bridge
import org.json.JSONObject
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
import stubs.server.StubServer

/** Permissions and platform helpers as the game calls them, answered through the main activity. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @After
    fun stop() = StubServer.stop()

    @Test
    fun requestPermissionsAsksOnlyWhatIsNotHeldAndAnswersGrantedAndDenied() {
        val activity = Bridge.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val camera = listOf(Manifest.permission.CAMERA)
        val asked = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO)

        // Everything held: answered at once, nothing asked.
        val held = JSONObject(Bridge.await { Bridge.hive.HiveConfiguration.requestPermissions(camera, it) }
            .also { assertEquals("success", it.first) }.second).getJSONObject("info")
        assertEquals("""{"granted":["android.permission.CAMERA"],"denied":[]}""", held.toString().replace("\\/", "/"))
        assertNull(shadowOf(activity).lastRequestedPermission)

        var answer: Pair<String, String>? = null
        Bridge.hive.HiveConfiguration.requestPermissions(camera + asked) { r, j -> answer = r to j }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(asked, request.requestedPermissions.toList())
        assertNull(answer)
        // A second request while one runs is refused.
        assertEquals("fail", Bridge.await { Bridge.hive.HiveConfiguration.requestPermissions(asked, it) }.first)

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals("success", answer!!.first)
        val info = JSONObject(answer!!.second).getJSONObject("info")
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
            List(info.getJSONArray("granted").length()) { info.getJSONArray("granted").getString(it) })
        assertEquals(Manifest.permission.RECORD_AUDIO, info.getJSONArray("denied").getString(0))

        // Android cancels a request with empty results: everything asked counts as denied.
        Bridge.hive.HiveConfiguration.requestPermissions(asked) { r, j -> answer = r to j }
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, emptyArray(), IntArray(0))
        val cancelled = JSONObject(answer!!.second).getJSONObject("info")
        val denied = cancelled.getJSONArray("denied")
        assertEquals(0 to asked, cancelled.getJSONArray("granted").length() to List(denied.length()) { denied.getString(it) })
    }

    @Test
    fun permissionViewDataSortsTheManifestsPermissionsByCategory() {
        Bridge.start()
        var answer: Pair<ResultAPI, Permission.PermissionViewData?>? = null
        Permission.requestPermissionViewData(object : Permission.PermissionViewDataListener {
            override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) { answer = result to data }
        })
        assertTrue(answer!!.first.isSuccess)
        assertTrue(PermissionImpl.hasCalledRequestPermissionViewData())
        val data = answer!!.second!!
        assertEquals(Permission.PermissionCategory.Push,
            data.permissions.single { it.nativePermissionName == "android.permission.POST_NOTIFICATIONS" }.permissionCategory)
        assertTrue(data.commons.any { it.nativePermissionName == Manifest.permission.INTERNET })
        assertFalse(data.permissions.any { it.permissionCategory == Permission.PermissionCategory.Common })
        val korean = Configuration.getPermissionViewData(Configuration.HiveLanguage.LanguageKO)
        assertEquals(data.permissions.size to data.commons.size, korean.permissions.size to korean.commons.size)
    }

    @Test
    fun shareOpensTheChooserAndInAppBrowserRefusesNonWebUrls() {
        val activity = Bridge.start()
        val shares = mutableListOf<Boolean?>()
        val listener = object : PlatformHelper.PlatformHelperListener {
            override fun onShare(isSuccess: Boolean?) { shares.add(isSuccess) }
        }
        PlatformHelper.share(PlatformShare(PlatformShare.ShareType.TEXT, "Hi", "Join me"), listener)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        @Suppress("DEPRECATION")
        val sent = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Join me" to "text/plain", sent.getStringExtra(Intent.EXTRA_TEXT) to sent.type)
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        // Nothing to share is refused without opening anything.
        PlatformHelper.share(PlatformShare(PlatformShare.ShareType.TEXT), listener)
        assertEquals(listOf(true, false), shares)

        var browser: ResultAPI? = null
        PlatformHelper.showInAppBrowser(PlatformHelper.InAppBrowserParam.Builder("javascript:alert(1)").build()) { browser = it }
        assertFalse(browser!!.isSuccess)
    }
}
