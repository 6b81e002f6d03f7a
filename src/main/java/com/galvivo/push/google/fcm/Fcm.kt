/*
 * Registers this app with Firebase Cloud Messaging using settings fetched from the server, then
 * passes the resulting token on for registration. initialize runs the base setup and asks
 * PushNetwork for the FCM settings. On a usable answer it builds a named FirebaseApp through
 * getFirebaseApp, requests a token, saves the sender ID and token in Property and calls
 * registerToken. The FirebaseApp is cached in firebaseApp, so later calls on the same instance
 * reuse the first settings even if the server sends different ones. Failures at each stage are
 * logged and end the flow without throwing.
 */
package com.galvivo.push.google.fcm

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.pushv4.FcmInfo
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushImpl
import com.galvivo.push.PushKeys
import com.galvivo.push.PushNetwork
import com.galvivo.standalone.HiveLifecycle

internal class Fcm(context: Context, remotePushType: PushImpl.RemotePushType) :
    BaseRemotePush(context, remotePushType) {

    /**
     * Push is switched on and the context stored as soon as the object is built, before initialize
     * runs; getFirebaseApp reads baseRemotePushContext when it creates the app.
     */
    init {
        this.isEnablePush = true
        this.baseRemotePushContext = context
        LoggerImpl.d(Push.TAG, "FCM enable.")
    }

    /**
     * Holds the app made by the first successful getFirebaseApp call and stays null until then.
     */
    private var firebaseApp: FirebaseApp? = null

    /**
     * Returns the cached app when there is one; otherwise it builds options from fcmInfo, creates
     * the app and caches it.
     */
    private fun getFirebaseApp(fcmInfo: FcmInfo): FirebaseApp {
        val app = firebaseApp
        if (app != null) return app

        // A null or blank key from the server falls back to UrlManager.Fcm.apiKey. For example, "
        // " fails takeIf, so the fallback is used.
        val apiKey = fcmInfo.response.apiKey
            ?.takeIf { it.isNotBlank() }
            ?: UrlManager.Fcm.apiKey

        // The project ID and the application ID follow the same rule, falling back to fixed
        // strings.
        val projectId = fcmInfo.response.projectId
            ?.takeIf { it.isNotBlank() }
            ?: "YOUR_FIREBASE_PROJECT_ID"

        val appId = fcmInfo.response.applicationId
            ?.takeIf { it.isNotBlank() }
            ?: "YOUR_FIREBASE_APPLICATION_ID"

        val senderId = fcmInfo.response.senderId

        val options = FirebaseOptions.Builder().apply {
            setApiKey(apiKey)
            setProjectId(projectId)
            setApplicationId(appId)
            // The sender ID is set only when it is not blank; otherwise the builder leaves it
            // unset.
            if (senderId.isNotBlank()) {
                setGcmSenderId(senderId)
            }
        }.build()

        // The app is registered under the fixed name "hivesdkfcm", apart from the default Firebase
        // app. Firebase rejects a second app with the same name, so later calls return the cached
        // instance instead.
        return FirebaseApp.initializeApp(baseRemotePushContext, options, "hivesdkfcm").also {
            firebaseApp = it
        }
    }

    override fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        super.initialize(cachedAccount)

        // The rest of setup runs inside this callback, so nothing happens until the server's FCM
        // settings arrive.
        PushNetwork.fcmInfo { fcmInfo ->

            if (fcmInfo.response.isFailure ||
                (fcmInfo.response.isInvalidFcmInfo && fcmInfo.response.isEmptySenderId)
            ) {
                // Setup stops when the request failed, or when the settings are invalid and the
                // sender ID is also empty. Invalid settings that do carry a sender ID still go on.
                LoggerImpl.w(Push.TAG, """
                    [FCM initialize] <PushNetwork.fcmInfo> failed
                        reason: ${fcmInfo.response.reason}
                        isInvalidFcmInfo: ${fcmInfo.response.isInvalidFcmInfo}
                        isEmptySenderId: ${fcmInfo.response.isEmptySenderId}
                        """.trimIndent()
                )
                return@fcmInfo
            }

            LoggerImpl.d(Push.TAG, "[FCM initialize] <PushNetwork.fcmInfo> success")

            try {
                // The stored token and sender ID are read only for the log below; they are
                // replaced once a new token arrives.
                val registrationId = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                val oldSenderIDs = Property.INSTANCE.getValue(PushKeys.FCM_SENDER_ID)
                val newSenderIDs = fcmInfo.response.senderId

                LoggerImpl.d(
                    Push.TAG, """
                        [FCM initialize] - RegistrationId : $registrationId
                                           old senderIDs : $oldSenderIDs
                                           new senderIDs : $newSenderIDs
                        """.trimIndent()
                )

                // This catches errors from building the app or starting the token request. Errors
                // inside the listener happen later and are not caught here.
                runCatching {
                    LoggerImpl.d(Push.TAG, "[FCM initialize] : register")
                    getFirebaseApp(fcmInfo).get(FirebaseMessaging::class.java)
                        .token
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                runCatching {
                                    LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FCM initialize : ${task.exception}")
                                }.onFailure { e ->
                                    LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FCM initialize throw : $e")
                                }
                                return@addOnCompleteListener
                            }
                            val token = task.result
                            LoggerImpl.iL(Push.TAG, "[FCM initialize] - FirebaseMessaging token : $token")
                            LoggerImpl.iR(Push.TAG, "[FCM initialize] - FirebaseMessaging token(length) : ${token.length}")
                            // A blank token is not saved, so the values stored earlier stay in
                            // place and registerToken is not called.
                            if (token.isBlank()) {
                                LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FirebaseMessaging getToken. : is Blank")
                                return@addOnCompleteListener
                            }
                            // The sender ID and token are written out before registerToken runs.
                            Property.INSTANCE.apply {
                                setValue(PushKeys.FCM_SENDER_ID, newSenderIDs)
                                setValue(PushKeys.REGID_FCM, token)
                                writeProperties()
                            }
                            registerToken(null, "initialize")
                        }
                }.onFailure { e ->
                    e.printStackTrace()
                    LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FirebaseMessaging getToken. : $e")
                }

            } catch (e: Exception) {
                LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FCM initialize : $e")
            }
        }
    }
}
