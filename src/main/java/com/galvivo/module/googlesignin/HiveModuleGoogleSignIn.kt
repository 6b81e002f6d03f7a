/*
 * Adapts the Google Sign-In client to the ProviderGoogleSignIn interface. Interactive sign-in
 * launches a host activity through HiveUiActivity. That activity's lifecycle callbacks start
 * Google's sign-in intent under a random request code and relay the task result to the listener.
 * Silent sign-in and sign-out run the client's tasks directly. Every path first runs
 * checkInvalidSetup, reuses one lazily built client, and updates the cached googleSignInAccount
 * that currentAccount exposes. The email and server-auth-code flags shape the client options only
 * when the client is first built, so setRequestEmail and setRequestServerAuthCode must be called
 * before the first sign-in or sign-out.
 */
package com.galvivo.module.googlesignin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn.GoogleAccount
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.security.SecureRandom
import java.util.Properties
import org.json.JSONObject

/**
 * context is used for the silent availability checks, for building the client and for launching
 * the sign-in host activity.
 */
class HiveModuleGoogleSignIn(val context: Context) : ProviderGoogleSignIn {
    /**
     * Keys looked up in the "google" provider entry of the hive config.
     */
    private val keyGooglePlayAppId = "@playAppId"
    private val keyGoogleServerClientId = "@serverClientId"

    /**
     * Once built, this client is reused by getGoogleSignInClient, so option flags changed later
     * are not reapplied.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Holds the account from the last successful sign-in. Any sign-in failure, a successful
     * sign-out or a missing client clears it.
     */
    private var googleSignInAccount: GoogleSignInAccount? = null

    /**
     * Wraps the cached account anew on each read, so it stays null until a sign-in succeeds.
     */
    override val currentAccount: GoogleAccount?
        get() = createGoogleAccount(googleSignInAccount)

    /**
     * Read only in getGoogleSignInOptions, so changes matter only before the client is first
     * built.
     */
    private var requestOptionsEmail: Boolean = true
    private var requestOptionsServerAuthCode: Boolean = false

    // Configuration first, then the hive config provider entry, then the string resource
    override val googleServerClientId: String
        get() = Configuration.googleServerClientId.takeIf { it.isNotBlank() }
            ?: providerFromHiveConfig.optString(keyGoogleServerClientId, "").takeIf { it.isNotBlank() }
            ?: Resource.getString("google_server_client_id")
            ?: ""

    /**
     * Read once on first access; an absent key yields an empty string, and later config changes
     * are not seen.
     */
    override val googleAppId: String by lazy {
        providerFromHiveConfig.optString(keyGooglePlayAppId, "")
    }

    /**
     * Returns (true, reason) when sign-in cannot proceed, checking Play Services before the server
     * client ID. With ui true, the check runs against recentActivity and may show the resolution
     * dialog; otherwise it uses the constructor context without UI.
     */
    private fun checkInvalidSetup(ui: Boolean = false): Pair<Boolean, String?> {
        if (!Android.isGooglePlayServicesAvailable(if (ui) HiveActivity.recentActivity else context, ui)) {
            return Pair(true, "Google Play Services not available.")
        }

        if (googleServerClientId.isBlank()) {
            return Pair(true, "Provisional key does not exist.")
        }

        return Pair(false, null)
    }

    private fun createGoogleAccount(account: GoogleSignInAccount?): GoogleAccount? =
        account?.let { GoogleAccountWrapper(it) }

    /**
     * SecureRandom.nextInt(65500) gives a value from 0 to 65499, so the code is non-negative and
     * fits in 16 bits; for example, 4120 is used as is.
     */
    private fun generatorRequestCode(): Int = (SecureRandom().nextInt(65500)).let {
        if (it >= 0) it else -it
    }

    /**
     * Returns the cached client or builds a new one. A build exception is logged and yields null,
     * and the also block stores whatever was returned, so after a null the next call tries to
     * build again.
     */
    private fun getGoogleSignInClient(): GoogleSignInClient? = runCatching {
        googleSignInClient ?: GoogleSignIn.getClient(context, getGoogleSignInOptions())
    }.onFailure { e ->
        LoggerImpl.w("[GoogleSignIn] Create GoogleSignInClient Exception : $e")
    }.getOrNull().also {
        googleSignInClient = it
    }

    /**
     * The ID token is always requested with googleServerClientId. Email and the server auth code
     * are added only when their flags are set at build time.
     */
    private fun getGoogleSignInOptions(): GoogleSignInOptions =
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).apply {
            requestId()
            requestProfile()

            if (requestOptionsEmail) {
                requestEmail()
            }

            requestIdToken(googleServerClientId)

            if (requestOptionsServerAuthCode) {
                requestServerAuthCode(googleServerClientId)
            }
        }. build()

    /**
     * Declared as a getter, so the config entry is fetched again on each access.
     */
    private val providerFromHiveConfig: JSONObject
        get() = ConfigurationImpl.getProviderFromHiveConfig("google")

    /**
     * Turns a task into a status name: the ApiException code when one is present, SUCCESS for a
     * successful task, and -99 for any other failure.
     */
    private fun logTaskStatusCode(task: Task<*>): String =
        CommonStatusCodes.getStatusCodeString(
            if (task.exception is ApiException) (task.exception as ApiException).statusCode
            else if (task.isSuccessful) CommonStatusCodes.SUCCESS
            else -99
        )

    /**
     * The Google Sign-In module version is a fixed string. The play-services-auth version is added
     * only if its properties resource loads; any failure just leaves that key out.
     */
    override fun getVersionInfo(): Map<String, String> = HashMap<String, String>().also {
        it[ModuleCheckName.hive_Authv4_Google_Signin] = "24.3.0"

        runCatching {
            Properties().also { properties ->
                HiveActivity.recentActivity.classLoader.getResourceAsStream("play-services-auth.properties").use { stream ->
                    properties.load(stream)
                }
                it[ModuleCheckName.play_Services_Auth] = properties.getProperty("version")
            }
        }
    }

    override fun setRequestEmail(requestOptionsEmail: Boolean) {
        LoggerImpl.d("[GoogleSignIn] setRequestEmail(): $requestOptionsEmail")
        this.requestOptionsEmail = requestOptionsEmail
    }

    override fun setRequestServerAuthCode(requestOptionsServerAuthCode: Boolean) {
        LoggerImpl.d("[GoogleSignIn] setRequestServerAuthCode(): $requestOptionsServerAuthCode")
        this.requestOptionsServerAuthCode = requestOptionsServerAuthCode
    }

    /**
     * Runs the UI-mode setup check, then launches a host activity whose callbacks drive the Google
     * sign-in screen and report back through listener.
     */
    override fun signIn(listener: (Boolean, String?, GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleSignIn] signIn()")

        checkInvalidSetup(true).let {
            if (it.first) {
                LoggerImpl.w("[GoogleSignIn] signIn check setup : ${it.second}")
                listener(false, it.second, null)
                return
            }
        }

        HiveUiActivity.launch(context, object : OnActivityLifecycle() {
            // Generated once per launched host, so its own result can be recognised in
            // onActivityResult.
            val generatedRequestCode = generatorRequestCode()

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                // If no client or sign-in intent can be obtained, the attempt fails at once and
                // the host activity is finished.
                getGoogleSignInClient()?.signInIntent?.let { signInIntent ->
                    activity.startActivityForResultCatching(signInIntent, generatedRequestCode)
                } ?: run {
                    LoggerImpl.w("[GoogleSignIn] signIn - failed : GoogleSignInClient signInIntent Exception.")
                    googleSignInAccount = null
                    listener(false, "GoogleSignInClient signInIntent Exception.", null)
                    activity.finish()
                }
            }

            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                // Results with any other request code are passed to the base class untouched.
                if (requestCode == generatedRequestCode) {
                    GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener {
                        val logStatusCode = logTaskStatusCode(it)

                        // Success needs both a successful task and a non-null account. The
                        // listener receives the wrapped account before the cached field is
                        // updated.
                        if (it.isSuccessful && it.result != null) {
                            LoggerImpl.d("[GoogleSignIn] signIn - successful : $logStatusCode")
                            it.result.let { googleSignInAccount ->
                                listener(true, logStatusCode, createGoogleAccount(googleSignInAccount))
                                this@HiveModuleGoogleSignIn.googleSignInAccount = googleSignInAccount
                            }
                        } else {
                            LoggerImpl.d("[GoogleSignIn] signIn - failed : $logStatusCode")
                            googleSignInAccount = null
                            listener(false, logStatusCode, null)
                        }

                        // Finishing inside the completion listener closes the host after either
                        // outcome.
                        activity.finish()
                    }
                } else {
                    super.onActivityResult(activity, requestCode, resultCode, data)
                }
            }

            override fun onDestroy(activity: Activity) {
                // Reports failure only when neither isCalledFinish nor isRecreated is set, so a
                // destroy flagged as a recreation does not end the attempt.
                if (!isCalledFinish && !isRecreated) {
                    LoggerImpl.w("[GoogleSignIn] signIn - failed : GoogleSignIn Activity Destroyed.")
                    googleSignInAccount = null
                    listener(false, "GoogleSignIn Activity Destroyed.", null)
                }
            }
        })
    }

    /**
     * Uses the non-UI setup check. A failed sign-out task keeps the cached account; only a
     * successful sign-out or a missing client clears it.
     */
    override fun signOut(listener: (Boolean, String?) -> Unit) {
        LoggerImpl.i("[GoogleSignIn] signOut()")

        checkInvalidSetup().let {
            if (it.first) {
                LoggerImpl.w("[GoogleSignIn] signOut check setup : ${it.second}")
                listener(false, it.second)
                return
            }
        }

        getGoogleSignInClient()?.signOut()?.addOnCompleteListener { task ->
            val logStatusCode = logTaskStatusCode(task)
            if (task.isSuccessful) {
                LoggerImpl.d("[GoogleSignIn] signOut - successful : $logStatusCode")
                googleSignInAccount = null
                listener(true, logTaskStatusCode(task))
            } else {
                LoggerImpl.d("[GoogleSignIn] signOut - failed : $logStatusCode")
                listener(false, logTaskStatusCode(task))
            }
        } ?: run {
            LoggerImpl.w("[GoogleSignIn] signOut - failed : GoogleSignInClient Exception.")
            googleSignInAccount = null
            listener(false, "GoogleSignInClient Exception.")
        }
    }

    /**
     * Uses the same non-UI check and cached client as signOut, but asks the client for a
     * previously authorised account without showing UI. It caches the account on success and
     * clears it on any failure, just like the interactive path.
     */
    override fun silentSignIn(listener: (Boolean, String?, GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleSignIn] silentSignIn()")

        checkInvalidSetup().let {
            if (it.first) {
                LoggerImpl.w("[GoogleSignIn] silentSignIn check setup : ${it.second}")
                listener(false, it.second, null)
                return
            }
        }

        getGoogleSignInClient()?.silentSignIn()?.addOnCompleteListener {
            val logStatusCode = logTaskStatusCode(it)
            if (it.isSuccessful && it.result != null) {
                it.result.let { googleSignInAccount ->
                    LoggerImpl.d("[GoogleSignIn] silentSignIn - successful : $logStatusCode")
                    listener(true, logStatusCode, createGoogleAccount(googleSignInAccount))
                    this@HiveModuleGoogleSignIn.googleSignInAccount = googleSignInAccount
                }
            } else {
                LoggerImpl.w("[GoogleSignIn] silentSignIn - failed : $logStatusCode")
                googleSignInAccount = null
                listener(false, logStatusCode,null)
            }
        } ?: run {
            LoggerImpl.w("[GoogleSignIn] silentSignIn - failed : GoogleSignInClient Exception.")
            googleSignInAccount = null
            listener(false, "GoogleSignInClient Exception.", null)
        }
    }
}
