package com.veldevik.hive

import com.galvivo.Configuration
import com.galvivo.Configuration.ZoneType
import com.galvivo.ResultAPI
import com.galvivo.core.PropertyManager
import com.galvivo.core.Configuration as CoreConfiguration
import com.veldevik.Bridge
import com.veldevik.Bridge.waitFor
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class HbrwHiveConfigurationTest {
    @After
    fun stop() = StubServer.stop()

    private fun metaData(key: String, forceReload: Boolean): Pair<ResultAPI, String> = waitFor { done ->
        Configuration.getMetaData(key, forceReload, object : Configuration.GetMetaDataListener {
            override fun onGetMetaData(result: ResultAPI, data: String) = done(result to data)
        })
    }

    @Test
    fun theXmlIsReadAtStartAndSettersGiveBackWhatWasSet() {
        val hive = Bridge.start().hive
        // res/raw/configuration.xml sets useLog, which is off by default.
        assertTrue(hive.getUseLog())

        hive.setZone(false)
        assertEquals(ZoneType.SANDBOX, hive.getZone())
        hive.setZone(ZoneType.DEV)
        hive.setServerId("server-1")
        hive.setAppId("com.veldevik.test")
        hive.setCompany("VELDEVIK")
        hive.setCompanyIndex(3)
        hive.setGameLanguage("ko")
        hive.setUseLog(false)
        hive.setHttpConnectTimeout(7)
        hive.setHttpReadTimeout(9)
        hive.setMaxGameLogSize(12)
        Configuration.analyticsSendLimit = 4
        Configuration.analyticsQueueLimit = 40
        Configuration.analyticsSendCycleSeconds = 2.5f
        Configuration.trackers = JSONArray().put("adjust")
        assertEquals(
            listOf(ZoneType.DEV, "server-1", "com.veldevik.test", "VELDEVIK", 3, "ko", false, 7, 9, 12, 4, 40, 2.5f, """["adjust"]"""),
            listOf(
                hive.getZone(), hive.getServerId(), hive.getAppId(), hive.getCompany(), hive.getCompanyIndex(),
                hive.getGameLanguage(), hive.getUseLog(), hive.getHttpConnectTimeout(), hive.getHttpReadTimeout(),
                hive.getMaxGameLogSize(), hive.getAnalyticsSendLimit(), hive.getAnalyticsQueueLimit(),
                hive.getAnalyticsSendCycleSeconds(), hive.getTrackers().toString()
            )
        )
        assertEquals(Configuration.hiveSDKVersion, hive.getHiveSDKVersion())
        val settings = hive.getConfiguration()
        assertEquals("dev", settings["zone"])
        assertEquals("server-1", settings["serverId"])

        Configuration.updateGameLanguage("ja")
        Configuration.updateServerId("server-2")
        assertEquals("ja" to "server-2", hive.getGameLanguage() to hive.getServerId())
        Configuration.setConfigurations(Configuration.HiveConfigType.adjustKey, "adjust-key")
        assertEquals("adjust-key", com.galvivo.core.Configuration.adjustKey)
    }

    @Test
    fun valuesAnEarlierLaunchStoredCanBeCleared() {
        Bridge.start()
        PropertyManager.getInstance("hivecoreconfig.dat").apply {
            set("coreconfig.company", "acme"); set("coreconfig.company_index", "7"); set("coreconfig.is_offline_mode", "true")
        }
        CoreConfiguration.company = ""
        CoreConfiguration.companyIndex = -1
        CoreConfiguration.isOfflineMode = false
        assertEquals(listOf("", -1, false), listOf(CoreConfiguration.company, CoreConfiguration.companyIndex, CoreConfiguration.isOfflineMode))
    }

    @Test
    fun getMetaDataAnswersTheServersValueAndEmptyForAnUnknownKey() {
        Bridge.start().hive.setAppId("com.veldevik.test")
        StubServer.company = "FIRST"
        assertEquals("FIRST", metaData("company", true).second)
        // Without a reload the fetched metadata is kept; with one the server is asked again.
        StubServer.company = "SECOND"
        assertEquals("FIRST", metaData("company", false).second)
        val (result, value) = metaData("company", true)
        assertTrue(result.isSuccess)
        assertEquals("SECOND", value)
        assertEquals("", metaData("no_such_key", false).second)

        // A failed fetch reports its failure.
        Configuration.appId = ""
        assertFalse(metaData("company", true).first.isSuccess)
    }
}
