/*
 * Builds and sends the push-related server requests: agreement lookup, FCM info, open reporting,
 * sender id lookup and token registration. Each function creates a Protocol for one response type
 * and fills its parameters from the account, stored Property values, ConfigurationImpl and Android
 * device data. It then calls request and hands the parsed response to the caller's callback.
 * Parameter building sits in try blocks that only log a warning, so a failure leaves some JSON
 * objects partly filled but the request is still sent. Only tokens can decline to send, and it
 * reports that through its Boolean result.
 */
package com.galvivo.push

import android.os.Bundle

import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.Push.RemotePush
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.pushv4.AgreementInfo
import com.galvivo.protocol.pushv4.FcmInfo
import com.galvivo.protocol.pushv4.Opens
import com.galvivo.protocol.pushv4.SenderId
import com.galvivo.protocol.pushv4.Tokens
import com.galvivo.push.PushImpl.RemotePushType
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount

import org.json.JSONObject

/**
 * Holds no state of its own, and every call builds a fresh Protocol, so one request's parameters
 * never carry over into another.
 */
object PushNetwork {

    /**
     * Sends only an identifier block and an app block. A null hiveAccount falls back to
     * HiveLifecycle.getAccount().
     */
    fun agreementInfo(hiveAccount: HiveAccount?, callback: (AgreementInfo) -> Unit) {
        val protocol = Protocol { AgreementInfo() }
        val identifier = JSONObject()

        try {
            val account = hiveAccount ?: HiveLifecycle.getAccount()

            // The vid goes under KEY_vid for vidType "v1" and under KEY_playerId for "v4". Any
            // other vidType sends no vid at all.
            if ("v1" == account.vidType) {
                put(identifier, KEY_vid, account.vid)
            } else if ("v4" == account.vidType) {
                put(identifier, KEY_playerId, account.vid)
            }
            if (!account.uid.isNullOrBlank()) {
                put(identifier, KEY_uid, account.uid)
            }
            if (!account.did.isNullOrBlank()) {
                put(identifier, KEY_did, account.did)
            } else {
                // When the account has no did, the value stored under AuthKeys.DID is sent instead
                // and also written back into the account, so the caller's HiveAccount object is
                // changed by this call.
                val did = Property.INSTANCE.getValue(AuthKeys.DID)
                if (!did.isNullOrBlank()) {
                    put(identifier, KEY_did, did)
                    account.did = did
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (identifier) Exception: $e")
        }

        val app = JSONObject()
        try {
            put(app, KEY_appid, ConfigurationImpl.appId)
            // KEY_app_version_display and KEY_version both carry the same Android.appVersion
            // value.
            put(app, KEY_app_version_display, Android.appVersion)
            put(app, KEY_version, Android.appVersion)
            put(app, KEY_sdk_version, Configuration.hiveSDKVersion)
            put(app, KEY_game_language, ConfigurationImpl.hiveLanguage)
            put(app, KEY_server_id, ConfigurationImpl.serverId)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (app) Exception: $e")
        }

        try {
            protocol.setParam(KEY_identifier, identifier)
            protocol.setParam(KEY_app, app)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] agreementInfo Exception: $e")
        }

        // Reached even if building identifier or app failed above, so the server may receive
        // partly filled objects.
        protocol.request { response ->
            callback(response)
        }
    }

    /**
     * Sets no parameters, and the response is passed straight through to the callback.
     */
    fun fcmInfo(callback: (FcmInfo) -> Unit) {
        val protocol = Protocol { FcmInfo() }
        protocol.request {response ->
            callback(response)
        }
    }

    /**
     * Copies each top-level entry of the JSON string under the bundle's "open" key into the
     * request parameters. For example, {"a":1,"b":"x"} becomes param a=1 and param b="x".
     */
    fun opens(data: Bundle, callback: (Opens) -> Unit) {
        val protocol = Protocol { Opens() }
        try {
            val openValue = data.getString("open")
            // A missing "open" key sends the request with no parameters. Invalid JSON throws into
            // the catch below, and the request still goes out.
            openValue?.let {
                JSONObject(it).run {
                    keys().forEach { key ->
                        protocol.setParam(key, this[key])
                    }
                }

            }
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] opens Exception: $e")
        }

        protocol.request { response ->
            callback(response)
        }
    }

    /**
     * The list given to the callback is read from response.response.senderIds and may be null.
     */
    fun senderId(callback: (SenderId, List<String>?) -> Unit) {
        val protocol = Protocol { SenderId() }
        try {
            protocol.setParam(KEY_appid, ConfigurationImpl.appId)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] sender Exception: $e")
        }
        protocol.request { response ->
            callback(response, response.response.senderIds)
        }
    }

    /**
     * Registers the stored push token for one provider. Returns false without sending when the
     * token is blank or when vid, uid and did are all null. Otherwise it sends and returns true,
     * even if an exception was caught while building parameters.
     */
    fun tokens(
        hiveAccount: HiveAccount?, remotePush: RemotePush?,
        remotePushType: RemotePushType, logMessage: String,
        callback: (Tokens) -> Unit
    ) : Boolean {
        val protocol = Protocol { Tokens() }

        try {

            val account = hiveAccount ?: HiveLifecycle.getAccount()
            // Without an explicit RemotePush, both agreements come from stored Property values
            // with a default of "false", so an unset flag counts as not agreed.
            val push = remotePush ?: RemotePush(
                Property.INSTANCE.getValue(PushKeys.IS_AGREE_NOTICE, false.toString()).toBoolean(),
                Property.INSTANCE.getValue(PushKeys.IS_AGREE_NIGHT, false.toString()).toBoolean()
            )

            val market: String?
            val regId: String?
            val senderId: String?
            when (remotePushType) {
                RemotePushType.FCM -> {
                    market = "google"
                    regId = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                    senderId = Property.INSTANCE.getValue(PushKeys.FCM_SENDER_ID)
                }
                RemotePushType.ADM -> {
                    market = "amazon"
                    regId = Property.INSTANCE.getValue(PushKeys.REGID_AMAZON)
                    senderId = null
                }
                RemotePushType.FA2U -> {
                    market = "facebook"
                    regId = Property.INSTANCE.getValue(PushKeys.REGID_FACEBOOK)
                    senderId = null
                }
            }
            // Returning false here skips the request entirely, so the callback is never invoked.
            if (regId.isNullOrBlank()) {
                LoggerImpl.w(Push.TAG, "[PushNetwork.tokens] Push ($remotePushType) regId is empty.")
                return false
            }

            val device = JSONObject()
            try {
                put(device, KEY_country, Android.country)
                put(device, KEY_language, Android.language)
                put(device, KEY_model, Android.deviceModel)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (device) Exception: $e")
            }

            val identifier = JSONObject()
            try {
                if ("v1" == account.vidType) {
                    put(identifier, KEY_vid, account.vid)
                } else if ("v4" == account.vidType) {
                    put(identifier, KEY_playerId, account.vid)
                }
                if (!account.uid.isNullOrBlank()) {
                    put(identifier, KEY_uid, account.uid)
                }
                if (!account.did.isNullOrBlank()) {
                    put(identifier, KEY_did, account.did)
                } else {
                    val did = Property.INSTANCE.getValue(AuthKeys.DID)
                    if (did.isNullOrBlank() == false) {
                        put(identifier, KEY_did, did)
                        account.did = did
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (identifier) Exception: $e")
            }
            // This runs after the did fallback above, so a did found only in Property is enough to
            // let the request proceed.
            if (account.vid == null && account.uid == null && account.did == null) {
                LoggerImpl.w(Push.TAG, "[PushNetwork.tokens] Push ($remotePushType) identifier is empty.")
                return false
            }
            val agreement = JSONObject()
            try {
                // Agreements are sent as 1 or 0, not as JSON booleans.
                put(agreement, KEY_notice, if (push.isAgreeNotice) 1 else 0)
                put(agreement, KEY_night, if (push.isAgreeNight) 1 else 0)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (agreement) Exception: $e")
            }

            val app = JSONObject()
            try {
                put(app, KEY_appid, ConfigurationImpl.appId)
                put(app, KEY_app_version_display, Android.appVersion)
                put(app, KEY_version, Android.appVersion)
                put(app, KEY_sdk_version, Configuration.hiveSDKVersion)
                put(app, KEY_game_language, ConfigurationImpl.hiveLanguage)
                put(app, KEY_server_id, ConfigurationImpl.serverId)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (app) Exception: $e")
            }

            // Read outside any inner try, so a failure here jumps to the outer catch and skips
            // every setParam below.
            val timezone = ConfigurationImpl.hiveTimeZone

            val log = JSONObject()
            // Dividing by 1000 truncates, so 1234567 ms becomes a timestamp of 1234.
            try {
                // seconds since epoch
                val timestamp = System.currentTimeMillis() / 1000
                put(log, KEY_msg, logMessage)
                put(log, KEY_timestamp, timestamp)
            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[PushNetwork] tokens (log) Exception: $e")
            }

            protocol.setParam(KEY_os, "android")
            protocol.setParam(KEY_market, market)
            protocol.setParam(KEY_token, regId)

            // The sender id param is omitted when blank, which always happens for ADM and FA2U
            // because their senderId is null.
            if(senderId.isNullOrBlank() == false) protocol.setParam(KEY_senderId, senderId)
            protocol.setParam(KEY_device, device)
            protocol.setParam(KEY_identifier, identifier)
            protocol.setParam(KEY_agreement, agreement)
            protocol.setParam(KEY_app, app)
            protocol.setParam(KEY_timezone, timezone)
            protocol.setParam(KEY_log, log)
        } catch (e: Exception) {
            LoggerImpl.w(Push.TAG, "[PushNetwork] tokens Exception: $e")
        }

        // Reached whenever no early return was taken, including after an exception in the outer
        // try. In that case parameters set after the failing step are missing from the request.
        protocol.request { response ->
            callback(response)
        }

        return true
    }
}
