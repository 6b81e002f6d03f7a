package com.veldevik

import androidx.startup.InitializationProvider
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Starts the program as Android would, with the server stand-in on a loopback port, and waits on the bridge's answers. */
object Bridge {
    lateinit var hive: com.veldevik.hive.HbrwHive

    fun start(): MainActivity {
        // Android starts the app's providers before its first activity; androidx.startup's runs the SDK's initializers.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.veldevik.androidx-startup")
        ConfigurationImpl.serverUrl = StubServer.start()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { hive = it.hive }
    }

    /** Runs [call] and waits (letting the main looper run) for the answer it gives its callback; null if none came. */
    fun answer(waitMillis: Long = 15_000, call: (SdkBinderCallback) -> Unit): Pair<String, String>? {
        var answer: Pair<String, String>? = null
        call { result, json -> answer = result to json }
        val deadline = System.currentTimeMillis() + waitMillis
        while (answer == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        return answer
    }

    fun await(call: (SdkBinderCallback) -> Unit): Pair<String, String> = answer(call = call) ?: error("no answer within 15 s")

    /** Lets the main looper run (its clock moved on by [tick] ms a turn when tick > 0) until [next] gives something; at most 15 s. */
    fun <T> poll(tick: Long = 0, next: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            if (tick > 0) ShadowLooper.idleMainLooper(tick, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
            next()?.let { return it }
            Thread.sleep(5)
        }
        error("nothing within 15 s")
    }

    /** Runs [call] and polls (see [poll]) for the value it hands its listener. */
    fun <T> waitFor(tick: Long = 0, call: ((T) -> Unit) -> Unit): T {
        var answer: T? = null
        call { answer = it }
        return poll(tick) { answer }
    }

    /** AuthV4.setup, which must succeed, then AuthV4.signIn(GUEST), whose answer must pass [accepted]. */
    fun signInGuest(accepted: (ResultAPI) -> Boolean = { it.isSuccess }) {
        val setup = waitFor<ResultAPI> { done ->
            AuthV4.setup(object : AuthV4.AuthV4SetupListener {
                override fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<AuthV4.ProviderType>?) = done(result)
            })
        }
        assertTrue(setup.toString(), setup.isSuccess)
        val signIn = waitFor<ResultAPI> { done -> AuthV4.signIn(AuthV4.ProviderType.GUEST) { result, _ -> done(result) } }
        assertTrue(signIn.toString(), accepted(signIn))
    }
}
