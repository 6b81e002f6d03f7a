package com.veldevik

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/**
 * The game's part, as its scripts would do it: sets the bridge up and calls it, printing each answer.
 * Not a test (the name keeps it out of `mvn test`); run it with `mvn test -Dtest=GameExample`.
 */
@RunWith(RobolectricTestRunner::class)
class GameExample {
    @Test
    fun play() {
        val hive = Bridge.start().hive
        try {
            hive.setAppId("com.veldevik.example")
            hive.setServerId("example-1")
            hive.setGameLanguage("en")
            // With no Play Games here the implicit sign-in fails and the bridge opens the sign-in page,
            // which waits for the player: setup's answer comes once the player has picked a provider.
            println("[game] setup -> ${Bridge.answer(5_000) { hive.setup(it) } ?: "sign-in page open"}")
            println("[game] setup finished: ${hive.checkSetupFinished()}, zone ${hive.getZone()}, app ${hive.getAppId()}")
            println("[game] supported providers: ${hive.HiveAuth.getSupportedProviders()}")
            println("[game] guest account: ${hive.HiveAuth.checkGuestAccount()}")
            println("[game] getRemotePush -> ${Bridge.await { hive.getRemotePush(it) }}")
            hive.sendAnalyticsLog(mapOf("category" to "example", "stage" to 1))
            println("[game] connectMarket -> ${Bridge.await { hive.HiveBilling.connectMarket(it) }}")
        } finally {
            StubServer.stop()
        }
    }
}
