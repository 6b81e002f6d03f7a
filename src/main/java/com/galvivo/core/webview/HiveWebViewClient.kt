/*
 * Base WebViewClient that logs page lifecycle and errors, and sends URL-loading decisions to the
 * injected SchemeHandler. Image requests other than favicons are answered from HiveResourceLoader
 * when it returns bytes, and the WebView's normal network load handles the rest. onPageStarted
 * stores a start time per URL, and onPageFinished uses it to log how long the load took.
 * Subclasses react to failures by overriding receivedErrorEvent, which is called for every error
 * from the legacy callback but only for main-frame errors from the request-based one.
 */
package com.galvivo.core.webview

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.cache.HiveResourceLoader
import java.io.ByteArrayInputStream

abstract class HiveWebViewClient(private val schemeHandler: SchemeHandler) : WebViewClient() {
    private fun getCurrentTimeMillis(): Long { return System.currentTimeMillis() }
    /**
     * Keyed by the exact URL string, so a finished URL that differs from the started one logs
     * "unknown".
     */
    private val timeLogMap = mutableMapOf<String, Long>()

    /**
     * No-op hook for subclasses. It runs after the error has been logged.
     */
    open fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {

    }

    private fun hiveResourceHandle(requestURL: String): WebResourceResponse? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(requestURL)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mimeType != null && mimeType.startsWith("image", true)) {
            if (requestURL.contains("favicon.ico", true) == false) {
                // Returning null here, as when the loader has nothing, lets the WebView fetch the
                // resource itself.
                val iconInputStream = HiveResourceLoader.loadResourceImmediately(requestURL)
                iconInputStream?.let {
                    Logger.d("[HiveWebViewClient] intercept request success: $requestURL ($extension, $mimeType)")
                    return WebResourceResponse(mimeType, "utf-8", ByteArrayInputStream(it))
                }
            }

        }
        return null
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        Logger.d("[HiveWebViewClient] onPageFinished : $url (${timeLogMap[url]?.let { getCurrentTimeMillis() - it } ?: "unknown"} Millis)")
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.d("[HiveWebViewClient] onPageStarted : $url")
        timeLogMap[url] = getCurrentTimeMillis()
        HiveResourceLoader.delayed()
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError( view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        Logger.w("[HiveWebViewClient] onReceivedError " +
                "\n    errorCode: $errorCode" +
                "\n    description: $description" +
                "\n    failingUrl: $failingUrl")
        receivedErrorEvent(view, errorCode, description, failingUrl)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        Logger.w("[HiveWebViewClient] onReceivedSslError errorCode: ${error.primaryError}, failingUrl : ${error.url}")
        // Keeps the default WebViewClient handling, which cancels the load.
        super.onReceivedSslError(view, handler, error)
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return  hiveResourceHandle(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading url : $url")
        return try {
            // A handler exception is treated as false, so the WebView loads the URL itself.
            schemeHandler.handle(view, Uri.parse(url))
        } catch (e: Exception) {
            Logger.w("[HiveWebViewClient] schemeEvent Exception : $e")
            false
        }
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        return hiveResourceHandle(request.url.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading WebResourceRequest : ${request.url}")
        // The result decides whether the WebView loads the URL itself (false) or the handler has
        // taken it over (true).
        return schemeHandler.handle(view, request.url)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        Logger.w("[HiveWebViewClient] onReceivedError " +
                "\n    request url: ${request?.url}" +
                "\n    request isForMainFrame: ${request?.isForMainFrame}" +
                "\n    request headers: ${request?.requestHeaders}" +
                "    error errorCode: ${error?.errorCode}" +
                "\n    error description: ${error?.description}"
        )
        // Only main-frame failures reach receivedErrorEvent, and a missing error is reported with
        // code -99.
        if (request?.isForMainFrame == true) {
            receivedErrorEvent(view, error?.errorCode ?: -99, error?.description?.toString(), request.url?.toString())
        }
        else {
            // Subframe errors are shown as a toast only when core logging is enabled and the init
            // context has been set.
            Logger.takeIf { it.coreLogEnable }?.let {
                if (HiveCoreInitializer.isInitContextInitialized()) {
                    Toast.makeText(HiveCoreInitializer.initContext, "onReceivedError in SubFrame(" + error?.description?.toString() + ')', Toast.LENGTH_LONG).show()
                }
            }
        }
    }

}
