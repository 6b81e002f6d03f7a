/*
 * Builds the request objects for the device-level "activeuser" endpoints and the account-level
 * "logincenter" endpoints. Each one is filled with values read from stored Property entries,
 * Configuration and Android device info. Every builder creates a Protocol whose factory lambda
 * reflectively creates the typed response, then sets parameters inside a try block. Most builders
 * return the unsent protocol for the caller to send; getNotice, getWhiteListDomainByActiveUser and
 * referrer send it at once and pass the parsed response to a callback. Nothing is cached here, so
 * each call reflects whatever DID and guest or account credentials are stored in Property at that
 * moment.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.configuration.ModuleChecker
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.activeuser.Agreement
import com.galvivo.protocol.activeuser.Download
import com.galvivo.protocol.activeuser.GetAgreement
import com.galvivo.protocol.activeuser.GetNotice
import com.galvivo.protocol.activeuser.GetWhiteListDomainByActiveUser
import com.galvivo.protocol.activeuser.Referrer
import com.galvivo.protocol.activeuser.SessionLog
import com.galvivo.protocol.activeuser.UpdateDid
import com.galvivo.protocol.logincenter.GetUid
import com.galvivo.protocol.logincenter.GetVid
import com.galvivo.protocol.logincenter.GuestLogin
import com.galvivo.protocol.logincenter.Login
import com.galvivo.protocol.logincenter.Logout
import com.galvivo.protocol.logincenter.PreLogin
import com.galvivo.protocol.logincenter.SignOut
import com.galvivo.protocol.logincenter.Update
import com.galvivo.social.SocialKeys
import com.galvivo.protocol.userengagement.appendQueryParameters
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless namespace that groups the request builders by endpoint family; ActiveUser and
 * LoginCenter share no state other than the Property store they both read.
 */
internal object AuthNetwork
{
    // Builders for endpoints selected through the KEY_api parameter, which each builder sets to
    // its own endpoint name.
    internal object ActiveUser
    {
        fun agreement(): Protocol<Agreement>
        {
            // Protocol calls this factory to get an empty response instance;
            // getDeclaredConstructor().newInstance() needs Agreement to have a no-argument
            // constructor, otherwise creation throws at runtime.
            val protocol = Protocol<Agreement> {
                return@Protocol Agreement::class.java.getDeclaredConstructor().newInstance()
            }

            // Read once per call, so a DID stored after this point is not seen by this request.
            val did = Property.getValue(AuthKeys.DID)

            val schemeAgreement = Property.getValue(AuthKeys.AGREEMENT_SCHEME_DATA)
            val schemeAgreementEx = Property.getValue(AuthKeys.AGREEMENT_EX_SCHEME_DATA)

            // If any setParam throws, the remaining parameters are skipped and only a warning is
            // logged; the protocol is still returned, partly filled.
            try
            {
                protocol.setParam(HiveKeys.KEY_api, "agreement")
                protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
                protocol.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_platform, Platform.platform)
                // A null, empty or whitespace-only DID is left out rather than sent blank, for
                // example "  " is omitted.
                if (did.isNullOrBlank() == false)
                    protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_country, Android.country)

                // Each stored agreement value is sent only when non-blank, so either, both or
                // neither may appear in the request.
                if (schemeAgreement.isNullOrBlank() == false)
                    protocol.setParam(HiveKeys.KEY_agreement, schemeAgreement)
                if (schemeAgreementEx.isNullOrBlank() == false)
                    protocol.setParam(HiveKeys.KEY_agreement_ex, schemeAgreementEx)

                // The vid key is added only while a login vid is current; before login the request
                // carries no vid at all.
                val currentLoginVid = AuthImpl.currentLoginVid
                if (currentLoginVid.isNullOrBlank() == false)
                    protocol.setParam(HiveKeys.KEY_vid, AuthImpl.currentLoginVid)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] agreement Exception: $e")
            }

            return protocol
        }

        fun download(): Protocol<Download>
        {
            // Same reflective factory pattern as agreement; Download must keep a no-argument
            // constructor.
            val protocol = Protocol<Download> {
                return@Protocol Download::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            // Taken from AnalyticsReferrerSender at build time, so a referrer that arrives later
            // is not included.
            val referrer = AnalyticsReferrerSender.referrer

            // Version details are collected into a nested JSON object that is sent as a single
            // KEY_versions value.
            val versions = JSONObject().apply {
                try
                {
                    put(HiveKeys.KEY_hivev4, "4.24.3.0")
                    put(HiveKeys.KEY_interface_version, com.galvivo.core.Configuration.interfaceVersion)
                    put(HiveKeys.KEY_build_time, com.galvivo.core.Configuration.sdkBuildTime)
                    put(HiveKeys.KEY_track, com.galvivo.core.Configuration.trackVersion)
                    // Passes this same JSONObject so ModuleChecker can add per-module version
                    // entries next to the core ones.
                    ModuleChecker.includeJsonDataHiveModuleVersionInfo(
                        jsonData = this@apply
                    )
                }
                catch (e: Exception)
                {
                    // A failure here leaves whatever keys were already put; the partial object is
                    // still attached below.
                    e.printStackTrace()
                }
            }

            try
            {
                protocol.setParam(HiveKeys.KEY_api, "download")
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_platform, Platform.platform)
                // Unlike the agreement builders, did is set even when it is null or blank.
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                protocol.setParam(HiveKeys.KEY_osversion, Android.osVersion)
                protocol.setParam(HiveKeys.KEY_device, Android.deviceModel)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                // Rooting is reported as the string "1" or "0", whereas the emulator flag is
                // passed as the value isEmulator() returns.
                protocol.setParam(HiveKeys.KEY_hacking, if (Android.isRooting()) "1" else "0")
                protocol.setParam(HiveKeys.KEY_emulator, Android.isEmulator())
                protocol.setParam(HiveKeys.KEY_referrer, referrer)
                protocol.setParam(HiveKeys.KEY_versions, versions)
                protocol.setParam(HiveKeys.KEY_advertising_id, Android.advertisingId)
                protocol.setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking)
                // The name of the configured zone enum is sent, not its ordinal.
                protocol.setParam(HiveKeys.KEY_zone, ConfigurationImpl.zone.name)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] download Exception: $e")
            }

            return protocol
        }

        fun getAgreement(): Protocol<GetAgreement>
        {
            // Same reflective factory pattern; GetAgreement needs a no-argument constructor.
            val protocol = Protocol<GetAgreement> {
                return@Protocol GetAgreement::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            // Converts the stored state to an Int, or to JSONObject.NULL when it is missing or not
            // numeric: "1" gives 1, "yes" gives NULL, and no stored value also gives NULL. This
            // keeps the key present in the request either way.
            val smsAgree = Property.getValue(AuthKeys.AGREEMENT_EX_STATE)?.let { state ->
                try
                {
                    state.toInt()
                }
                catch (e: Exception)
                {
                    JSONObject.NULL
                }
            } ?: JSONObject.NULL

            try
            {
                protocol.setParam(HiveKeys.KEY_api, "get_agreement")
                protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
                protocol.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_platform, Platform.platform)
                if (did.isNullOrBlank() == false)
                    protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                // The agreement version is always sent as the constant 0.
                protocol.setParam(HiveKeys.KEY_agreement_version, 0)
                protocol.setParam(HiveKeys.KEY_agreement_sms, smsAgree)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getAgreement Exception: $e")
            }

            return protocol
        }

        // Sends the request right away instead of returning it; the callback receives the raw
        // response and, on success only, a maintenance info built from it.
        fun getNotice(callback: (GetNotice, Auth.AuthMaintenanceInfo?) -> Unit)
        {
            val protocol = Protocol<GetNotice> {
                return@Protocol GetNotice::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            // Adds the device's current UTC offset to the epoch milliseconds. With a +09:00 zone,
            // the offset is 32,400,000 ms, so the timestamp moves 9 hours ahead. Both values are
            // then divided by 1000, giving seconds and an offset of 32400.
            val localTime = System.currentTimeMillis()
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val timestamp = localTime + offset

            try
            {
                protocol.setParam(HiveKeys.KEY_api, "get_notice")
                protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
                protocol.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_platform, Platform.platform)
                if (did.isNullOrBlank() == false)
                    protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                // Integer division drops the milliseconds, for example 1,700,000,000,999 ms
                // becomes 1,700,000,000.
                protocol.setParam(HiveKeys.KEY_timestamp, (timestamp / 1000))
                protocol.setParam(HiveKeys.KEY_timezone_offset, (offset / 1000))
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getNotice Exception: $e")
            }

            protocol.request { response ->
                val res = response
                // Both the transport result and the server-level success flag must be true to
                // build info; otherwise the callback receives null for info.
                if (res.response.result.isSuccess && res.response.isSuccess)
                {
                    // Maps the numeric notice action: 1 is OPEN_URL, 2 is EXIT and 3 is DONE; any
                    // other value, including 0, falls back to EXIT.
                    val actionType = when (res.response.notice_action)
                    {
                        1 -> Auth.AuthMaintenanceActionType.OPEN_URL
                        2 -> Auth.AuthMaintenanceActionType.EXIT
                        3 -> Auth.AuthMaintenanceActionType.DONE
                        else -> Auth.AuthMaintenanceActionType.EXIT
                    }

                    val exButtons = arrayListOf<Auth.AuthMaintenanceExtraButton>()
                    // A missing button list gives an empty exButtons list, never null.
                    res.response.button_list?.let { buttons ->
                        for (i in 0 until buttons.length())
                        {
                            try
                            {
                                // Entries that are not JSON objects make optJSONObject return null
                                // and are skipped silently.
                                val obj = buttons.optJSONObject(i)

                                obj?.let { jsObject ->
                                    val objActionValue = jsObject.optInt("action")
                                    // optInt yields 0 when "action" is absent; whenever findValue
                                    // returns null for the value, the button defaults to DONE,
                                    // unlike the top-level action, which defaults to EXIT.
                                    val objActionType = Auth.AuthMaintenanceActionType.findValue(objActionValue) ?: Auth.AuthMaintenanceActionType.DONE
                                    // optString returns an empty string for a missing key, so url
                                    // and button are never null.
                                    val objUrl = jsObject.optString("url")
                                    val objButton = jsObject.optString("button")

                                    exButtons.add(
                                        Auth.AuthMaintenanceExtraButton(
                                            action = objActionType,
                                            url = objUrl,
                                            button = objButton
                                        )
                                    )
                                }
                            }
                            catch (e: Exception)
                            {
                                // A parse failure drops only that one button; the loop goes on
                                // with the next index.
                                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getNotice exButtons parse Exception: $e")
                            }
                        }
                    }

                    // The raw response body is passed along as data, so callers can read fields
                    // that this mapping does not cover.
                    val info = Auth.AuthMaintenanceInfo(
                        type = res.response.notice_type,
                        title = res.response.notice_title,
                        message = res.response.notice_message,
                        button = res.response.notice_button,
                        action = actionType,
                        url = res.response.notice_url,
                        remainingTime = res.response.remaining_time,
                        exButtons = exButtons,
                        originResponse = res.response.contentString
                    )

                    callback.invoke(res, info)
                }
                else
                {
                    callback.invoke(res, null)
                }
            }
        }

        // Sends immediately and reports the server errno together with the full response, whether
        // or not the call succeeded.
        fun getWhiteListDomainByActiveUser(
            callback: (Int, GetWhiteListDomainByActiveUser) -> Unit
        )
        {
            val protocol = Protocol<GetWhiteListDomainByActiveUser> {
                return@Protocol GetWhiteListDomainByActiveUser::class.java.getDeclaredConstructor().newInstance()
            }

            val localTime = System.currentTimeMillis()
            // Same local-time shift as getNotice; timestamp and offset are both sent in seconds.
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val timestamp = localTime + offset

            // Read once so the zero check and the value sent below come from the same reading.
            val osVersionCode = Android.osVersionCode

            try
            {
                protocol.setParam(HiveKeys.KEY_api, "get_whitelist_domain")
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_app_version, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                // This endpoint uses different key names (os, app_version, sdk_version) from the
                // other activeuser builders for similar data.
                protocol.setParam(HiveKeys.KEY_os, Platform.platform)
                protocol.setParam(HiveKeys.KEY_sdk_version, "4.24.3.0")
                protocol.setParam(HiveKeys.KEY_os_version, Android.osVersion)
                // An API level of 0 is sent as JSON null instead of 0; any other level is sent as
                // a number.
                protocol.setParam(HiveKeys.KEY_os_api_level, if (osVersionCode == 0) JSONObject.NULL else osVersionCode)
                protocol.setParam(HiveKeys.KEY_timestamp, (timestamp / 1000))
                protocol.setParam(HiveKeys.KEY_timezone_offset, (offset / 1000))
            }
            catch (e: Exception)
            {
                // Logs under AuthV4.tag, while the other builders here use Auth.TAG.
                LoggerImpl.w(AuthV4.TAG, "[AuthNetwork] getWhiteListDomainWithActiveUser Exception: $e")
            }

            protocol.request { response ->
                val res = response

                callback.invoke(
                    res.response.errno,
                    res
                )
            }
        }

        fun referrer(
            callback: (Referrer) -> Unit
        )
        {
            // Same reflective factory pattern; Referrer needs a no-argument constructor.
            val protocol = Protocol<Referrer> {
                return@Protocol Referrer::class.java.getDeclaredConstructor().newInstance()
            }

            val referrer = AnalyticsReferrerSender.referrer

            try
            {
                protocol.setParam(HiveKeys.KEY_api, "referrer")
                // The package name is sent as appid here, not the configured app id; a null
                // package name becomes an empty string.
                protocol.setParam(HiveKeys.KEY_appid, Android.packageName ?: "")
                protocol.setParam(HiveKeys.KEY_appversion, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_referrer, referrer)
            }
            catch (e: Exception)
            {
                LoggerImpl.w("[AuthNetwork] referrer Exception: $e")
            }

            // The request is fired straight away; success or failure is only logged, and the
            // callback always runs with the response.
            protocol.request { response ->
                val res = response
                if (res.response.isSuccess)
                {
                    LoggerImpl.d(Auth.TAG, "[AuthNetwork] Send Referrer success")
                }
                else
                {
                    LoggerImpl.d(Auth.TAG, "[AuthNetwork] Send Referrer failed")
                }

                callback.invoke(res)
            }
        }

        fun sessionLog(): Protocol<SessionLog>
        {
            // Same reflective factory pattern; SessionLog needs a no-argument constructor.
            val protocol = Protocol<SessionLog> {
                return@Protocol SessionLog::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            // Stored session data must be a JSON array string. If it is absent or malformed, the
            // result is null and the sessions key is omitted rather than the build failing.
            val sessionData = try
            {
                val data = Property.getValue(AuthKeys.SESSION_DATA)
                val jsArray = if (data == null) null else JSONArray(data)
                jsArray
            }
            catch (e: Exception)
            {
                null
            }

            try
            {
                protocol.setParam(HiveKeys.KEY_api, "session_log")
                protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
                // Uses StringUtil.isEmptyString here instead of isNullOrBlank, so the result for
                // whitespace-only values depends on that helper.
                if (StringUtil.isEmptyString(did) == false)
                    protocol.setParam(HiveKeys.KEY_did, did)
                if (sessionData != null)
                    protocol.setParam(HiveKeys.KEY_sessions, sessionData)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] sessionLog Exception: $e")
            }

            return protocol
        }

        fun updateDid(): Protocol<UpdateDid>
        {
            // Same reflective factory pattern; UpdateDid needs a no-argument constructor.
            val protocol = Protocol<UpdateDid> {
                return@Protocol UpdateDid::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            try
            {
                protocol.setParam(HiveKeys.KEY_api, "update_did")
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_app_version, Android.appVersion)
                protocol.setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
                // did is set without a blank check, so the request can carry a null DID.
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_platform, Platform.platform)
                protocol.setParam(HiveKeys.KEY_mdn, Android.mobileDeviceNumber)
                protocol.setParam(HiveKeys.KEY_android_id, Android.androidId)
                protocol.setParam(HiveKeys.KEY_osversion, Android.osVersion)
                protocol.setParam(HiveKeys.KEY_device, Android.deviceModel)
                protocol.setParam(HiveKeys.KEY_hacking, if (Android.isRooting()) "1" else "0")
                protocol.setParam(HiveKeys.KEY_emulator, Android.isEmulator())
                protocol.setParam(HiveKeys.KEY_advertising_id, Android.advertisingId)
                protocol.setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking)
                protocol.setParam(HiveKeys.KEY_zone, ConfigurationImpl.zone.name)
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                // The API level is sent as a string, so 0 becomes "0", unlike the whitelist
                // request, which sends null for 0.
                protocol.setParam(HiveKeys.KEY_os_api_level, Android.osVersionCode.toString())
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] updateDid Exception: $e")
            }


            return protocol
        }
    }

    // Builders for account endpoints; none of them set KEY_api, and each returns the unsent
    // protocol.
    internal object LoginCenter
    {
        // Each stored credential is chosen on its own, with the account value taking precedence
        // over the guest value. The three results can therefore mix sources: a stored account vid
        // with a blank account session key and a guest session key "k" sends the account vid
        // together with "k".
        fun getUid(
            vidList: ArrayList<String>
        ): Protocol<GetUid>
        {
            val protocol = Protocol<GetUid> {
                return@Protocol GetUid::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            var vid = Property.getValue(AuthKeys.GUEST_VID)
            var vidType = Property.getValue(AuthKeys.GUEST_VID_TYPE)
            var sessionKey = Property.getValue(AuthKeys.GUEST_SESSION_KEY)

            val loginVid = Property.getValue(AuthKeys.ACCOUNT_VID)
            val loginVidType = Property.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val loginSessionKey = Property.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // A blank account vid falls back to the guest vid; if both are blank the result is
            // null, never an empty string.
            vid = if (loginVid.isNullOrBlank() == false)
            {
                loginVid
            }
            else if (vid.isNullOrBlank() == false)
            {
                vid
            }
            else
            {
                null
            }

            vidType = if (loginVidType.isNullOrBlank() == false)
            {
                loginVidType
            }
            else if (vidType.isNullOrBlank() == false)
            {
                vidType
            }
            else
            {
                null
            }

            sessionKey = if (loginSessionKey.isNullOrBlank() == false)
            {
                loginSessionKey
            }
            else if (sessionKey.isNullOrBlank() == false)
            {
                sessionKey
            }
            else
            {
                null
            }

            // Unlike guestLogin and login, vid, vid_type and sessionkey are set even when they
            // resolved to null.
            try
            {
                protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                // The platform is fixed to the literal "hub" instead of Platform.platform.
                protocol.setParam(HiveKeys.KEY_platform, "hub")
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)

                // The list is copied into a JSONArray in its given order; an empty list is sent as
                // an empty array.
                val vidArray = JSONArray(vidList)
                protocol.setParam(HiveKeys.KEY_vid_list, vidArray)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getUid Exception: $e")
            }

            return protocol
        }

        // Mirror of getUid in the opposite direction: it resolves credentials the same way and
        // sends uids instead of vids.
        fun getVid(
            uidList: ArrayList<String>
        ): Protocol<GetVid>
        {
            val protocol = Protocol<GetVid> {
                return@Protocol GetVid::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            var vid = Property.getValue(AuthKeys.GUEST_VID)
            var vidType = Property.getValue(AuthKeys.GUEST_VID_TYPE)
            var sessionKey = Property.getValue(AuthKeys.GUEST_SESSION_KEY)

            val loginVid = Property.getValue(AuthKeys.ACCOUNT_VID)
            val loginVidType = Property.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val loginSessionKey = Property.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // Same account-before-guest order as getUid, applied separately to vid, vid type and
            // session key.
            vid = if (loginVid.isNullOrBlank() == false)
            {
                loginVid
            }
            else if (vid.isNullOrBlank() == false)
            {
                vid
            }
            else
            {
                null
            }

            vidType = if (loginVidType.isNullOrBlank() == false)
            {
                loginVidType
            }
            else if (vidType.isNullOrBlank() == false)
            {
                vidType
            }
            else
            {
                null
            }

            sessionKey = if (loginSessionKey.isNullOrBlank() == false)
            {
                loginSessionKey
            }
            else if (sessionKey.isNullOrBlank() == false)
            {
                sessionKey
            }
            else
            {
                null
            }

            try
            {
                protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_platform, "hub")
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)

                // uidList is wrapped as a JSONArray in the order given.
                val uidArray = JSONArray(uidList)
                protocol.setParam(HiveKeys.KEY_uid_list, uidArray)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] getVid Exception: $e")
            }

            return protocol
        }

        // Uses guest credentials only; stored account credentials are ignored here.
        fun guestLogin(): Protocol<GuestLogin>
        {
            val protocol = Protocol<GuestLogin> {
                return@Protocol GuestLogin::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            val vid = Property.getValue(AuthKeys.GUEST_VID)
            val vidType = Property.getValue(AuthKeys.GUEST_VID_TYPE)
            val sessionKey = Property.getValue(AuthKeys.GUEST_SESSION_KEY)

            try
            {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                // Guest credentials are attached only when both vid and session key are non-blank.
                // vidType has no check of its own, so it can be null even when the other two are
                // sent.
                if (vid.isNullOrBlank() == false && sessionKey.isNullOrBlank() == false)
                {
                    protocol.setParam(HiveKeys.KEY_vid, vid)
                    protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                    protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                }
                protocol.setParam(HiveKeys.KEY_country, Android.country)
                // Hands the protocol to the appendQueryParameters extension as both receiver and
                // argument, after all other parameters are set.
                protocol.appendQueryParameters(protocol)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] guestLogin Exception: $e")
            }

            return protocol
        }

        // Resolves credentials with the same account-before-guest order as getUid, then adds the
        // social uid and its session token.
        fun login(): Protocol<Login>
        {
            val protocol = Protocol<Login> {
                return@Protocol Login::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            var vid = Property.getValue(AuthKeys.GUEST_VID)
            var vidType = Property.getValue(AuthKeys.GUEST_VID_TYPE)
            var sessionKey = Property.getValue(AuthKeys.GUEST_SESSION_KEY)

            val loginVid = Property.getValue(AuthKeys.ACCOUNT_VID)
            val loginVidType = Property.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val loginSessionKey = Property.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // Same per-field choice as getUid: a non-blank account value wins, then the guest
            // value, otherwise null.
            vid = if (loginVid.isNullOrBlank() == false)
            {
                loginVid
            }
            else if (vid.isNullOrBlank() == false)
            {
                vid
            }
            else
            {
                null
            }

            vidType = if (loginVidType.isNullOrBlank() == false)
            {
                loginVidType
            }
            else if (vidType.isNullOrBlank() == false)
            {
                vidType
            }
            else
            {
                null
            }

            sessionKey = if (loginSessionKey.isNullOrBlank() == false)
            {
                loginSessionKey
            }
            else if (sessionKey.isNullOrBlank() == false)
            {
                sessionKey
            }
            else
            {
                null
            }

            try
            {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_platform, "hub")
                // The uid and token come straight from the social Property keys and are set
                // without checking whether they are present.
                protocol.setParam(HiveKeys.KEY_uid, Property.getValue(SocialKeys.UID))
                protocol.setParam(HiveKeys.KEY_token, Property.getValue(SocialKeys.UID_SESSION_TOKEN))
                // The resolved credentials are added only when both vid and session key are
                // non-blank; otherwise the login carries uid and token alone.
                if (vid.isNullOrBlank() == false && sessionKey.isNullOrBlank() == false)
                {
                    protocol.setParam(HiveKeys.KEY_vid, vid)
                    protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                    protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                }
                protocol.appendQueryParameters(protocol)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] login Exception: $e")
            }

            return protocol
        }

        // Resolves credentials in the same account-before-guest order and sends them without a
        // presence check.
        fun logout(): Protocol<Logout>
        {
            val protocol = Protocol<Logout> {
                return@Protocol Logout::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            var vid = Property.getValue(AuthKeys.GUEST_VID)
            var vidType = Property.getValue(AuthKeys.GUEST_VID_TYPE)
            var sessionKey = Property.getValue(AuthKeys.GUEST_SESSION_KEY)

            val loginVid = Property.getValue(AuthKeys.ACCOUNT_VID)
            val loginVidType = Property.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val loginSessionKey = Property.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // Same per-field resolution as getUid.
            vid = if (loginVid.isNullOrBlank() == false)
            {
                loginVid
            }
            else if (vid.isNullOrBlank() == false)
            {
                vid
            }
            else
            {
                null
            }

            vidType = if (loginVidType.isNullOrBlank() == false)
            {
                loginVidType
            }
            else if (vidType.isNullOrBlank() == false)
            {
                vidType
            }
            else
            {
                null
            }

            sessionKey = if (loginSessionKey.isNullOrBlank() == false)
            {
                loginSessionKey
            }
            else if (sessionKey.isNullOrBlank() == false)
            {
                sessionKey
            }
            else
            {
                null
            }

            try
            {
                // Exceptions here only print a stack trace, with nothing logged through
                // LoggerImpl, and the protocol is still returned.
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }

            return protocol
        }

        // Only the app id and, when non-blank, the DID are sent; no credentials are read.
        fun preLogin(): Protocol<PreLogin>
        {
            val protocol = Protocol<PreLogin> {
                return@Protocol PreLogin::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            try
            {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)

                if (did.isNullOrBlank() == false)
                    protocol.setParam(HiveKeys.KEY_did, did)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] preLogin Exception: $e")
            }

            return protocol
        }

        // Builds the same parameter set as logout, using the same credential resolution, for the
        // sign-out endpoint.
        fun signOut(): Protocol<SignOut>
        {
            val protocol = Protocol<SignOut> {
                return@Protocol SignOut::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            var vid = Property.getValue(AuthKeys.GUEST_VID)
            var vidType = Property.getValue(AuthKeys.GUEST_VID_TYPE)
            var sessionKey = Property.getValue(AuthKeys.GUEST_SESSION_KEY)

            val loginVid = Property.getValue(AuthKeys.ACCOUNT_VID)
            val loginVidType = Property.getValue(AuthKeys.ACCOUNT_VID_TYPE)
            val loginSessionKey = Property.getValue(AuthKeys.ACCOUNT_SESSION_KEY)

            // Same account-before-guest resolution, field by field.
            vid = if (loginVid.isNullOrBlank() == false)
            {
                loginVid
            }
            else if (vid.isNullOrBlank() == false)
            {
                vid
            }
            else
            {
                null
            }

            vidType = if (loginVidType.isNullOrBlank() == false)
            {
                loginVidType
            }
            else if (vidType.isNullOrBlank() == false)
            {
                vidType
            }
            else
            {
                null
            }

            sessionKey = if (loginSessionKey.isNullOrBlank() == false)
            {
                loginSessionKey
            }
            else if (sessionKey.isNullOrBlank() == false)
            {
                sessionKey
            }
            else
            {
                null
            }

            try
            {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }

            return protocol
        }

        // Sends only the stored guest credentials, never account ones, together with the social
        // uid and token. updateVid is passed as given and is sent under KEY_update_vid.
        fun update(updateVid: String): Protocol<Update>
        {
            val protocol = Protocol<Update> {
                return@Protocol Update::class.java.getDeclaredConstructor().newInstance()
            }

            val did = Property.getValue(AuthKeys.DID)

            val vid = Property.getValue(AuthKeys.GUEST_VID)
            val vidType = Property.getValue(AuthKeys.GUEST_VID_TYPE)
            val sessionKey = Property.getValue(AuthKeys.GUEST_SESSION_KEY)

            try {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                protocol.setParam(HiveKeys.KEY_did, did)
                protocol.setParam(HiveKeys.KEY_vid, vid)
                protocol.setParam(HiveKeys.KEY_vid_type, vidType)
                protocol.setParam(HiveKeys.KEY_sessionkey, sessionKey)
                protocol.setParam(HiveKeys.KEY_platform, "hub")
                protocol.setParam(HiveKeys.KEY_uid, Property.getValue(SocialKeys.UID))
                protocol.setParam(HiveKeys.KEY_token, Property.getValue(SocialKeys.UID_SESSION_TOKEN))
                // Set last so the target vid is present whenever no earlier setParam has thrown.
                protocol.setParam(HiveKeys.KEY_update_vid, updateVid)
            }
            catch (e: Exception)
            {
                LoggerImpl.w(Auth.TAG, "[AuthNetwork] update Exception: $e")
            }

            return protocol
        }
    }
}
