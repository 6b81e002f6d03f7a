package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.veldevik.Bridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    // The SDK's objects outlive a test in this JVM: each test starts uninitialized.
    @Before
    fun reset() = AuthImpl.setInitialize(false)

    @After
    fun stop() = StubServer.stop()

    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var answer: T? = null
        call { answer = it }
        val deadline = System.currentTimeMillis() + 15_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        return answer ?: error("no answer within 15 s")
    }

    private fun login(type: Auth.LoginType): Pair<ResultAPI, Auth.Account?> = await { done ->
        Auth.login(type, object : Auth.AuthLoginListener {
            override fun onAuthLogin(result: ResultAPI, loginType: Auth.LoginType, currentAccount: Auth.Account?, usedAccount: Auth.Account?) =
                done(result to currentAccount)
        })
    }

    private fun logout(): ResultAPI = await { done ->
        Auth.logout(object : Auth.AuthLogoutListener {
            override fun onAuthLogout(result: ResultAPI) = done(result)
        })
    }

    private fun initialize(): Auth.AuthInitResult {
        Bridge.start().hive.setAppId("com.veldevik.test")
        // Before initialize, login is refused.
        assertEquals(ResultAPI.Code.AuthNotInitialized, login(Auth.LoginType.GUEST).first.code)
        val (result, init) = await<Pair<ResultAPI, Auth.AuthInitResult?>> { done ->
            Auth.initialize { result, init -> done(result to init) }
        }
        assertTrue(result.toString(), result.isSuccess)
        assertFalse(init!!.did.isNullOrBlank())
        return init
    }

    @Test
    fun guestLoginIsKeptForTheNextLoginAndLogoutEndsIt() {
        val did = initialize().did
        val (result, account) = login(Auth.LoginType.GUEST)
        assertTrue(result.toString(), result.isSuccess)
        val vid = account!!.vid!!
        assertTrue(vid.isNotBlank())
        assertEquals(did, account.did)
        assertEquals(vid, Auth.account!!.vid)

        // The second login is automatic: the kept guest session signs the same account in again.
        val (again, auto) = login(Auth.LoginType.AUTO)
        assertTrue(again.toString(), again.isSuccess)
        assertEquals(vid, auto!!.vid)
        assertEquals(account.accessToken, auto.accessToken)

        // Logout ends the session: the next login of the device starts a new one.
        assertTrue(logout().isSuccess)
        assertNull(Auth.account)
        val after = login(Auth.LoginType.AUTO).second!!
        assertEquals(vid, after.vid)
        assertNotEquals(account.accessToken, after.accessToken)
    }

    @Test
    fun maintenanceEmergencyModeAndPermissionViewDataAnswer() {
        val did = initialize().did
        val (result, info) = await<Pair<ResultAPI, Auth.AuthMaintenanceInfo>> { done ->
            Auth.checkMaintenance(true, object : Auth.AuthMaintenanceListener {
                override fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: Auth.AuthMaintenanceInfo) =
                    done(result to authMaintenanceInfo)
            })
        }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals("", info.title)

        // Emergency mode signs the device's did in without the server.
        assertTrue(Auth.setEmergencyMode())
        assertEquals(Auth.LoginType.GUEST, Auth.loginType)
        assertEquals(did, Auth.account!!.did)

        // The permission view lists what the manifest requests.
        val (viewResult, data) = await<Pair<ResultAPI, Permission.PermissionViewData?>> { done ->
            Auth.requestPermissionViewData(object : Permission.PermissionViewDataListener {
                override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) = done(result to data)
            })
        }
        assertTrue(viewResult.toString(), viewResult.isSuccess)
        assertTrue((data!!.permissions + data.commons).any { it.nativePermissionName == "android.permission.INTERNET" })
    }
}
