package com.galvivo.authv4

import android.app.AlertDialog
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.veldevik.Bridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class DeviceManagementTest {
    @After
    fun stop() = StubServer.stop()

    private fun dialogAfter(previous: AlertDialog?): AlertDialog =
        Bridge.poll { (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.takeIf { it !== previous && it.isShowing } }

    private fun items(dialog: AlertDialog): List<String> =
        (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    @Test
    fun signInRegistersTheDeviceAndTheListRemovesIt() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        Bridge.signInGuest()

        var answer: ResultAPI? = null
        AuthV4.showDeviceManagement(object : AuthV4.AuthV4ShowDeviceManagementListener {
            override fun onAuthV4ShowDeviceManagement(result: ResultAPI) { answer = result }
        })
        // The sign-in's device check left this device on the stand-in: the list shows it.
        val list = dialogAfter(null)
        assertEquals(1, items(list).size)

        // Picking it deletes it on the stand-in; the list read again is empty.
        shadowOf(list).clickOnItem(0)
        val empty = dialogAfter(list)
        assertNotSame(list, empty)
        assertEquals(emptyList<String>(), items(empty))
        assertNull(answer)

        empty.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val result = Bridge.poll { answer }
        assertTrue(result.toString(), result.isSuccess)
    }
}
