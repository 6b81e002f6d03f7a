/*
 * Wraps the platform WebView so that every page load and form post passes through a domain
 * whitelist check before it reaches the engine. A URL outside the whitelist turns off JavaScript
 * and detaches every bridge registered through addJavascriptInterface. When
 * requestOptions.supportHiveTheme is set, the current theme value is added to http(s) GET URLs as
 * a query parameter and to JSON POST bodies as a key. The CI variants build a JSON body with putCI
 * and send it through postUrl, and fall back to loadUrl if that fails. The whitelist is a JSON
 * array read from Configuration.whiteListDomains on every check.
 */
package com.galvivo.core.webview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.putCI
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

open class HiveWebView : WebView {

    /**
     * Records each bridge name passed to addJavascriptInterface so that blacklistDomain can remove
     * all of them later.
     */
    private val jsInterfaceNames = mutableSetOf<String>()

    inner class RequestOptions(
        var supportHiveTheme: Boolean = true
    )
    /**
     * Read on every loadUrl and postUrl call, so a change takes effect from the next request.
     */
    var requestOptions = RequestOptions()

    /**
     * All three constructors apply the same settings. LOAD_CACHE_ELSE_NETWORK serves cached copies
     * even when they have expired, and textZoom 100 keeps the system font scale from resizing page
     * text.
     */
    constructor(context: Context) : super(context) {
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = Charsets.UTF_8.name()
        settings.textZoom = 100
        setInitialScaleWhenDifferentDensity()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = Charsets.UTF_8.name()
        settings.textZoom = 100
        setInitialScaleWhenDifferentDensity()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = Charsets.UTF_8.name()
        settings.textZoom = 100
        setInitialScaleWhenDifferentDensity()
    }

    /**
     * Uses the deprecated WebView.scale, hence the suppression. Any failure is logged and the
     * default settings stay in effect.
     */
    @Suppress("DEPRECATION")
    private fun setInitialScaleWhenDifferentDensity() {
        kotlin.runCatching {
            val density = context.resources.displayMetrics.density
            val densityDpi = context.resources.displayMetrics.densityDpi
            // Compares with a tolerance because both values are floats.
            if (abs(density - this.scale) > 0.0001f) {
                // Overview mode and wide viewport are turned off so that the explicit initial
                // scale below is what takes effect.
                settings.loadWithOverviewMode = false
                settings.useWideViewPort = false
                // Converts density to a percentage, so densityDpi 480 gives 480 / 160 × 100 = 300.
                this.setInitialScale((densityDpi / 160f * 100).toInt())
            }
        }.onFailure { error ->
            Logger.w("[HiveWebView] Failed setWebViewScale.\nmessage: ${error.message}")
        }
    }

    override fun addJavascriptInterface(obj: Any, name: String) {
        // The name is recorded before registering, so even a failed registration is later passed
        // to removal.
        jsInterfaceNames.add(name)
        super.addJavascriptInterface(obj, name)
    }

    fun blacklistDomain() {
        Logger.w("[HiveWebView - blacklistDomain")
        // Nothing in this class turns JavaScript back on, so the view stays restricted for every
        // load that follows, including whitelisted ones.
        settings.javaScriptEnabled = false
        jsInterfaceNames.forEach {
            super.removeJavascriptInterface(it)
        }
    }

    override fun loadUrl(url: String) {
        Logger.d("[HiveWebView - GET] $url")
        // The check runs before the load starts, so a non-whitelisted page never runs with
        // JavaScript or bridges.
        if (!isWhitelistDomain(url)) {
            blacklistDomain()
        }
        val uri = Uri.parse(url)
        if (requestOptions.supportHiveTheme && (uri.scheme == "http" || uri.scheme == "https")) {
            val builder = uri.buildUpon()
            builder.appendQueryParameter(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
            val finalUrl = builder.build().toString()
            super.loadUrl(finalUrl)
        }
        else {
            super.loadUrl(url)
        }
    }

    fun loadUrlCI(url: String) {
        postUrlCI(url)
    }

    override fun postUrl(url: String, postData: ByteArray) {
        var requestData = postData
        // The whole body is decoded as a string and logged.
        Logger.d("[HiveWebView - POST] url: $url\ndata: ${String(postData)}")
        if (!isWhitelistDomain(url)) {
            blacklistDomain()
        }
        // Only a body that parses as a JSON object gets the theme key. Any other body throws here
        // and is sent unchanged.
        if (requestOptions.supportHiveTheme) {
            try {
                val postDataJson = JSONObject(String(requestData))
                postDataJson.put(HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue)
                val stringData = postDataJson.toString()
                requestData = stringData.toByteArray()
            } catch (e: Exception) {
                Logger.d("[HiveWebView - POST] postData is not json-string")
            }
        }
        super.postUrl(url, requestData)
    }

    /**
     * With null postData an empty JSON object is used, so this normally ends in a POST. If parsing
     * or putCI throws, convert keeps the original bytes, which may be null.
     */
    fun postUrlCI(url: String, postData: ByteArray? = null) {
        var convert = postData
        try {
            val json = postData?.let {
                JSONObject(String(it)).putCI()
            } ?: JSONObject().putCI()
            convert = json.toString().toByteArray()
        }
        catch (e: Exception) {
            Logger.w(e.toString())
        }
        // Falls back to a GET only when no body could be produced, that is, when postData was null
        // and building the JSON failed.
        convert?.let { postUrl(url, it) } ?: kotlin.run { loadUrl(url) }
    }

    companion object {
        fun isWhitelistDomain(inputUrl: String): Boolean {
            try {
                val uri = Uri.parse(inputUrl)
                Logger.d("[HiveWebView - isWhitelistDomain] input protocol / domain : ${uri.scheme} / ${uri.host}")
                // Schemes other than http and https (for example file or a custom scheme) always
                // count as whitelisted.
                if (uri.scheme != "http" && uri.scheme != "https" ) return true

                val whiteList = Configuration.whiteListDomains
                // A missing or blank whitelist rejects every http(s) URL.
                if (whiteList.isNullOrBlank()) {
                    Logger.w("[HiveWebView - isWhitelistDomain] whiteList is empty.")
                    return false
                }

                /**
                 * JSON format
                 * [{protocol:"https", domain:"example.com"}, {protocol: "http", domain: "example.org"}, 도메인만 예외처리 하려는 경우...}]
                 */
                Logger.d("[HiveWebView - isWhitelistDomain] domain checking...")
                val whiteListJson = JSONArray(whiteList)
                val jsonObjectCount = whiteListJson.length()
                for (i in 0 until jsonObjectCount) {
                    // Entries that are not JSON objects are skipped.
                    val whiteDomainJson = whiteListJson.optJSONObject(i) ?: continue
                    var whiteProtocol: String? = null
                    var whiteDomain: String? = null
                    try {
                        whiteProtocol = whiteDomainJson.optString("protocol")
                        whiteDomain = whiteDomainJson.optString("domain")
                        // optString returns an empty string for a missing key and "null" for a
                        // JSON null. Either case matches any scheme, while any other value must
                        // equal the scheme exactly, including case.
                        val protocolContains = whiteProtocol.isNullOrBlank().takeIf { it == true } ?: (whiteProtocol == "null").takeIf { it == true } ?: (whiteProtocol == uri.scheme)
                        // An entry without a domain never matches
                        val domainContains = if (whiteDomain.isNullOrBlank() || whiteDomain == "null") false else (uri.host.equals(whiteDomain, ignoreCase = true) || (uri.host?.endsWith(".$whiteDomain", ignoreCase = true) == true))
                        // The domain matches the host exactly or as a dot-separated suffix,
                        // ignoring case. For example, example.com accepts example.com and
                        // api.example.com but not badexample.com.
                        if (protocolContains && domainContains) {
                            return true
                        }
                    }
                    catch (e: Exception) {
                        Logger.w("[HiveWebView - isWhitelistDomain] whiteDomainJson Exception: $e")
                    }
                }
            }
            catch (e: Exception) {
                Logger.w("[HiveWebView - isWhitelistDomain] Exception: $e")
            }
            // Reached when nothing matched or the whitelist JSON could not be parsed.
            Logger.w("[HiveWebView - isWhitelistDomain] inputDomain was invalid: $inputUrl")
            return false
        }
    }
}
