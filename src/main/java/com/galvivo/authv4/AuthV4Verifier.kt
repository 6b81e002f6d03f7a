/*
 * Detects whether the device's environment or installed app version has changed since the last
 * snapshot saved through Property, and saves new snapshots. checkDeviceChanged reads current
 * values from Android, ConfigurationImpl, Configuration and Property into the read-only fields,
 * then compares them with the DEVICECHECK_ keys. saveDeviceInfo later writes those same fields
 * back under those keys, so a check has to run before the save whose values it should compare
 * against. checkDownload and saveCheckDownloadResult do the same for the app version alone, with
 * separate keys for the prepare and normal paths, and all methods share the curVersion field.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.AuthVerifier
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl

object AuthV4Verifier {
    /**
     * The snapshot fields hold the values read by the last checkDeviceChanged (curVersion also by
     * checkDownload); they stay null until then, and only this object can set them.
     */
    var country: String?    = null
        private set
    var language: String?   = null
        private set
    var deviceModel: String?    = null
        private set
    var osVersion: String?  = null
        private set
    var osApiLevel: String? = null
        private set
    var isRooting: String?  = null
        private set
    var advertisingId: String?  = null
        private set
    var androidId: String?  = null
        private set
    var mdn: String?        = null
        private set
    var emulator: String?   = null
        private set
    var zone: String?       = null
        private set
    var did: String?  = null
        private set
    var deviceId: String?  = null
        private set
    var gameLanguage: String?  = null
        private set
    var curVersion: String?    = null
        private set

    /**
     * Set once checkDeviceChanged has filled the fields, so saveDeviceInfo only gathers values
     * itself if no check has run yet; nothing here resets it to false.
     */
    private var isCheckDeviceChangedExecuted = false

    // null and empty values are treated as equal
    private fun isNotEquals(now: String?, prev: String?): Boolean {
        // For example, now = null and prev = "" compare "" with "" and give false, while "US"
        // against null gives true.
        return (now ?: "") != (prev ?: "")
    }

    /**
     * Returns true when the app version differs from DOWNLOAD_CHECK_APP_VERSION or none is saved,
     * or when any of the fourteen gathered values differs from its saved DEVICECHECK_ value; it
     * only reads the saved values and never updates them.
     */
    @Synchronized
    fun checkDeviceChanged(): Boolean {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDeviceChanged()")
        country         = Android.getCountry()
        language        = Android.getLanguage()
        gameLanguage    = ConfigurationImpl.getHiveLanguage()
        deviceModel     = Android.getDeviceModel()
        osVersion       = Android.getOSVersion()
        // The API level and rooting flag become strings so they compare directly with the saved
        // string values.
        osApiLevel      = Android.getOSVersionCode().toString()
        isRooting       = Android.isRooting().toString()
        advertisingId   = Android.getAdvertisingId()
        androidId       = Android.getAndroidId()
        mdn             = Android.getMobileDeviceNumber()
        emulator        = Android.isEmulator()
        zone            = Configuration.zone.name
        // did comes from stored properties, not the device, so a changed stored DID also counts as
        // a device change.
        did             = Property.INSTANCE.getValue(AuthV4Keys.DID)
        curVersion      = Android.getAppVersion()

        isCheckDeviceChangedExecuted = true

        val prevCountry         = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_COUNTRY)
        val prevLanguage        = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_LANGUAGE)
        val prevGameLanguage    = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_GAME_LANGUAGE)
        val prevDeviceModel     = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_DEVICE_MODEL)
        val prevOsVersion       = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_OS_VERSION)
        val prevOsApiLevel      = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_OS_API_LEVEL)
        val prevIsRooting       = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_IS_ROOTING)
        val prevAdvertisingId   = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_ADVERTISING_ID)
        val prevAndroidId       = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_ANDROID_ID)
        val prevMdn             = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_MDN)
        val prevEmulator        = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_EMULATOR)
        val prevZone            = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_ZONE)
        val prevDid             = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_DID)
        val prevCurVersion               = Property.INSTANCE.getValue(AuthV4Keys.DEVICECHECK_APP_VERSION)

        // A version that differs from DOWNLOAD_CHECK_APP_VERSION, or no saved version, makes the
        // result true before any field is compared; this call also sets curVersion again.
        var isChanged = checkDownload(false)

        // All fourteen comparisons run with no early exit, and any one mismatch is enough.
        if(isNotEquals(country      , prevCountry))         isChanged = true
        if(isNotEquals(language     , prevLanguage))        isChanged = true
        if(isNotEquals(gameLanguage , prevGameLanguage))    isChanged = true
        if(isNotEquals(deviceModel  , prevDeviceModel))     isChanged = true
        if(isNotEquals(osVersion    , prevOsVersion))       isChanged = true
        if(isNotEquals(osApiLevel   , prevOsApiLevel))      isChanged = true
        if(isNotEquals(isRooting    , prevIsRooting))       isChanged = true
        if(isNotEquals(advertisingId, prevAdvertisingId))   isChanged = true
        if(isNotEquals(androidId    , prevAndroidId))       isChanged = true
        if(isNotEquals(mdn          , prevMdn))             isChanged = true
        if(isNotEquals(emulator     , prevEmulator))        isChanged = true
        if(isNotEquals(zone         , prevZone))            isChanged = true
        if(isNotEquals(did          , prevDid))             isChanged = true
        if(isNotEquals(curVersion   , prevCurVersion))      isChanged = true

        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDeviceChanged() : $isChanged")
        return isChanged
    }

    /**
     * Compares the current app version with the one last saved for the chosen path: a saved "
     * 1.2.0 " and a current "1.2.0" trim to equal strings and give false, while "1.2.0" against
     * "1.3.0" gives true.
     */
    fun checkDownload(isPrepare : Boolean) : Boolean {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] checkDownload(), isPrepare: $isPrepare")
        val lastVersion = if(isPrepare) {
            Property.INSTANCE.getValue(AuthV4Keys.PREPARE_DOWNLOAD_CHECK_APP_VERSION)
        } else {
            Property.INSTANCE.getValue(AuthV4Keys.DOWNLOAD_CHECK_APP_VERSION)
        }
        // Defaults to true so that a missing saved version counts as an update.
        var isUpdatedVersion = true
        curVersion = Android.getAppVersion()

        if (lastVersion == null) {
            // With nothing saved yet, only the prepare path reports a new install; both paths
            // return true.
            if (isPrepare) {
                AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.NEW_INSTALL)
            }
        } else {
            try {
                val lastVersionTrim = lastVersion.trim()
                // If the app version is null, the null trim never equals the non-null saved
                // string, so the result is true.
                val curVersionTrim = curVersion?.trim()

                isUpdatedVersion = lastVersionTrim != curVersionTrim
            } catch (e : Exception) {
                e.printStackTrace()
                // Any failure while comparing counts as not updated.
                isUpdatedVersion = false
            }
        }

        if (isUpdatedVersion) {
            LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier][checkDownload] isUpdatedVersion true : updated app had been installed. $curVersion")
        } else {
            LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier][checkDownload] isUpdatedVersion false : current version is $curVersion")
        }

        return isUpdatedVersion
    }

    /**
     * Saves curVersion as last set by checkDownload or checkDeviceChanged, so one of them has to
     * run first; returns what writeProperties reports.
     */
    @Synchronized
    fun saveCheckDownloadResult(isPrepare: Boolean) : Boolean {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] saveCheckDownloadResult(), isPrepare: $isPrepare")
        if (isPrepare) {
            Property.INSTANCE.setValue(AuthV4Keys.PREPARE_DOWNLOAD_CHECK_APP_VERSION, curVersion)
        } else {
            Property.INSTANCE.setValue(AuthV4Keys.DOWNLOAD_CHECK_APP_VERSION, curVersion)
        }
        return Property.INSTANCE.writeProperties()
    }

    @Synchronized
    fun saveDeviceInfo() {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4Verifier] saveDeviceInfo()")
        Thread {
            // checkDeviceChanged takes the object lock itself, so this call waits for any check
            // running on another thread.
            if(isCheckDeviceChangedExecuted == false) {
                checkDeviceChanged()
            }

            // Overwrites the baseline that the next checkDeviceChanged compares against.
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_COUNTRY, country)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_LANGUAGE, language)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_GAME_LANGUAGE, gameLanguage)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_DEVICE_MODEL, deviceModel)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_OS_VERSION, osVersion)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_OS_API_LEVEL, osApiLevel)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_IS_ROOTING, isRooting)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_ADVERTISING_ID, advertisingId)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_ANDROID_ID, androidId)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_MDN, mdn)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_EMULATOR, emulator)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_DID, did)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_ZONE, zone)
            Property.INSTANCE.setValue(AuthV4Keys.DEVICECHECK_APP_VERSION, curVersion)
            Property.INSTANCE.writeProperties()
        }.start()
    }

    fun startSession() {
        AuthVerifier.startSession(true)
    }
}
