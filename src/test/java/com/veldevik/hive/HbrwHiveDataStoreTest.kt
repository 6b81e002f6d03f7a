package com.veldevik.hive

import com.galvivo.AuthV4
import com.galvivo.ResultAPI.Code
import com.veldevik.Bridge
import com.veldevik.Bridge.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HbrwHiveDataStoreTest {
    @After
    fun stop() = StubServer.stop()

    private val store get() = Bridge.hive.HiveDataStore

    /** The bridge's answer as JSON, after checking the method name it gives. */
    private fun ask(method: String, call: (com.veldevik.SdkBinderCallback) -> Unit): JSONObject {
        val (name, json) = Bridge.await(call)
        assertEquals(method, name)
        return JSONObject(json)
    }

    private fun JSONObject.code(): Int = getJSONObject("result").getInt("code")

    private fun setUpAndSignIn(): Long {
        Bridge.start().hive.setAppId("com.veldevik.test")
        waitFor<Any> { done ->
            AuthV4.setup(object : AuthV4.AuthV4SetupListener {
                override fun onAuthV4Setup(result: com.galvivo.ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) =
                    done(result)
            })
        }
        // Set up but not signed in: the store refuses.
        assertEquals(Code.DataStoreNeedSignIn.value, ask("setData") { store.setData("level", "1", it) }.code())
        val (result, player) = waitFor { done: (Pair<com.galvivo.ResultAPI, AuthV4.PlayerInfo?>) -> Unit ->
            AuthV4.signIn(AuthV4.ProviderType.GUEST) { r, p -> done(r to p) }
        }
        assertTrue(result.toString(), result.isSuccess)
        return player!!.playerId
    }

    @Test
    fun whatIsSetComesBackForThePlayerAndAsUsersDataAndUnknownKeysGiveErrors() {
        val playerId = setUpAndSignIn()
        assertEquals(0, ask("setData") { store.setData("level", "7", it) }.code())
        assertEquals(0, ask("setMap") { store.setMap("""{"gold":100,"bag":{"a":1},"note":null}""", it) }.code())

        val one = ask("getMyData") { store.getMyData("level", it) }
        assertEquals(0, one.code())
        assertEquals("7", one.getString("info"))

        val all = ask("getMyDataAll") { store.getMyDataAll(it) }.getJSONObject("info")
        assertEquals(setOf("level", "gold", "bag", "note"), all.keys().asSequence().toSet())
        assertEquals("100", all.getString("gold"))
        assertEquals("""{"a":1}""", all.getString("bag"))
        assertEquals("", all.getString("note"))

        val users = ask("getUsersData") { store.getUsersData("level", it) }.getJSONArray("info")
        assertEquals(1, users.length())
        assertEquals(playerId, users.getJSONObject(0).getLong("playerId"))
        assertEquals("7", users.getJSONObject(0).getString("value"))

        // A key never set, or a blank one, gives the error answer.
        assertEquals(Code.DataStoreNotExistKey.value, ask("getMyData") { store.getMyData("never", it) }.code())
        val none = ask("getUsersData") { store.getUsersData("never", it) }
        assertEquals(Code.DataStoreNotExistKey.value, none.code())
        assertEquals(0, none.getJSONArray("info").length())
        assertEquals(Code.DataStoreInvalidParam.value, ask("setData") { store.setData(" ", "x", it) }.code())
        assertEquals(Code.DataStoreInvalidParam.value, ask("getMyData") { store.getMyData("", it) }.code())
    }
}
