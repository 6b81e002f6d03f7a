package com.galvivo.core.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.galvivo.core.Logger
import com.galvivo.core.Scheme

/**
 * Decides what a web view does with a URL it is about to load. handle splits the URL into a
 * Scheme and asks schemeEvent; true means the URL was handled and the web view does not load it.
 * Subclasses catch their own schemes and hand the rest to this default.
 */
open class SchemeHandler {
    fun handle(view: WebView, uri: Uri): Boolean {
        val parameter = mutableMapOf<String, String>()
        if (uri.isHierarchical) {
            for (name in uri.queryParameterNames) {
                uri.getQueryParameter(name)?.let { parameter[name] = it }
            }
        }
        return schemeEvent(view, Scheme(uri.scheme, uri.host, uri.path, parameter, uri.toString()))
    }

    /**
     * Web addresses load in the web view itself; any other scheme (market, tel, intent...) goes to
     * the app that handles it, and is dropped when there is none.
     */
    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
        when (scheme.scheme?.lowercase()) {
            null, "http", "https", "about", "data", "javascript", "file" -> return false
        }
        try {
            val intent = if (scheme.scheme.equals("intent", true)) {
                Intent.parseUri(scheme.url, Intent.URI_INTENT_SCHEME)
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(scheme.url))
            }
            // A page may name only browsable activities, never a set component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(intent)
        } catch (e: Exception) {
            Logger.w("[SchemeHandler] no app for ${scheme.url}: $e")
        }
        return true
    }
}
