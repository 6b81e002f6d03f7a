package co.ab180.airbridge

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.internal.Tracker
import co.ab180.airbridge.internal.network.ApiService
import co.ab180.airbridge.internal.device.DeviceInfo
import co.ab180.airbridge.internal.device.UuidProvider
import co.ab180.airbridge.internal.exception.ResponseException
import co.ab180.airbridge.throwable.HttpException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * API for Placement SDK
 */
class AirbridgePlacement internal constructor(
    private val context: Context,
    private val config: AirbridgeConfig,
    private val apiService: ApiService,
    private val deviceInfo: DeviceInfo,
    private val uuidProvider: UuidProvider,
    private val tracker: Tracker
) {
    /**
     * Tracks click event to given tracking link, and
     * opens the returned deeplink or web url
     *
     * @param trackingLink Tracking link url to push click event
     * @param incognito If true, the client identifier is not sent
     * @return True if the returned deeplink/weburl could be opened, False otherwise
     */
    suspend fun click(trackingLink: String?, incognito: Boolean): Boolean {
        // In incognito mode no client identifier is read, and null is sent in its place.
        val clientIdentifier = if (incognito) null else uuidProvider.getUuid()

        try {
            val response = apiService.sendEvent(
                trackingLink,
                clientIdentifier,
                deviceInfo.deviceId,
                "server_to_server_click",
                false
            )
            // The deeplink is tried first. The web URL is opened only when the deeplink is missing
            // or cannot be started, and its result becomes the return value.
            return if (openUrl(response.deeplink)) {
                // Only deeplinks whose appName equals config.name are passed to the tracker.
                if (response.appName == config.name && !response.deeplink.isNullOrEmpty()) {
                    // Track the deeplink only when it belongs to this app
                    tracker.trackDeeplink(response.deeplink)
                }
                true
            } else {
                openUrl(response.webUrl)
            }
        } catch (e: ResponseException) {
            // Only ResponseException is converted to HttpException, keeping its status code. Other
            // exceptions propagate unchanged.
            throw HttpException(e.statusCode, e.message, e)
        }
    }

    /**
     * Runs on the IO dispatcher and returns the Job. onComplete follows only a successful
     * onSuccess. Any throwable goes to onFailure, including one thrown by onSuccess itself.
     */
    fun click(trackingLink: String?, incognito: Boolean, callback: AirbridgeCallback<Boolean>? = null) = GlobalScope.launch(Dispatchers.IO) {
        try {
            val ok = click(trackingLink, incognito)
            callback?.onSuccess(ok)
            callback?.onComplete()
        } catch (e: Throwable) {
            callback?.onFailure(e)
        }
    }

    /**
     * If given url is valid, returns true.
     * If there is logic error such as invalid URL,
     * and startActivity fails, returns false.
     *
     * @param url The URL (deeplink/weburl) to open
     * @return True if URI is valid and does not throw an error in startActivity
     */
    private fun openUrl(url: String?): Boolean {
        // Null or empty URLs return false without starting an activity.
        if (url.isNullOrEmpty()) return false

        return try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            /*
                FLAG_ACTIVITY_NEW_TASK: Starts the activity in a new task
                FLAG_ACTIVITY_SINGLE_TOP: This prevents creating new Instance of Application Activity
            */
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Any failure to start the activity, such as no matching handler, yields false so
            // click can fall back to the web URL.
            context.startActivity(intent)
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Tracks impression event to given tracking link
     *
     * @param trackingLink Tracking link url to push view event
     * @param incognito If true, the client identifier is not sent
     */
    suspend fun _impression(trackingLink: String?, incognito: Boolean) {
        val clientIdentifier = if (incognito) null else uuidProvider.getUuid()

        // The response is ignored. Only an exception signals failure.
        apiService.sendEvent(
            trackingLink,
            clientIdentifier,
            deviceInfo.deviceId,
            "view",
            false
        )
    }

    /**
     * Fire-and-forget on the Default dispatcher, with no callback. Errors are swallowed.
     */
    fun impression(trackingLink: String?, incognito: Boolean) = GlobalScope.launch(Dispatchers.Default) {
        try {
            _impression(trackingLink, incognito)
        } catch (e: Throwable) {
            // silently drop this task
        }
    }
}
