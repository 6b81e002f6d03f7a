package com.veldevik

import androidx.startup.InitializationProvider
import com.galvivo.configuration.ConfigurationImpl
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
}
