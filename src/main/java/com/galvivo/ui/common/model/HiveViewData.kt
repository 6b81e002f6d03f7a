package com.galvivo.ui.common.model

import android.webkit.WebChromeClient

import com.galvivo.core.webview.SchemeHandler

/**
 * What a HiveUi shows: the page (posted with postData when it is not empty) and the handlers of
 * its web view. Each subtype gives one kind of view.
 */
abstract class HiveViewData {
    abstract val url: String
    abstract val postData: String
    abstract val schemeHandler: SchemeHandler
    abstract val chromeClient: WebChromeClient?
}
