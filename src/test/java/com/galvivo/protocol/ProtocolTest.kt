package com.galvivo.protocol

import com.galvivo.authv4.AuthV4Network
import com.galvivo.core.Configuration
import com.galvivo.core.Result
import com.veldevik.Bridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    @Before
    fun start() {
        Bridge.start()
        Configuration.appId = "com.veldevik.test"
        Configuration.retryNetwork = false
    }

    @After
    fun stop() = StubServer.stop()

    @Test
    fun aProvisionCallReachesTheStandInAndItsAnswerIsParsed() {
        val (result, call, _) = AuthV4Network.Provision.getMetadataInitInteraction(forceReload = true)
        assertTrue(result.isSuccess)
        assertEquals("com.veldevik.test", call.response.gameId)
        val appindex = call.response.appindex
        assertNotEquals(-1, appindex)
        // The stand-in keeps the app's index: the next call gets the same one.
        assertEquals(appindex, AuthV4Network.Provision.getMetadataInitInteraction(forceReload = true).second.response.appindex)
    }

    @Test
    fun withTheStandInStoppedTheCallEndsInANetworkError() {
        StubServer.stop()
        val (result, call, _) = AuthV4Network.Provision.getMetadataInitInteraction(forceReload = true)
        assertFalse(result.isSuccess)
        assertEquals(Result.Code.Failed, call.response.result.code)
    }
}
