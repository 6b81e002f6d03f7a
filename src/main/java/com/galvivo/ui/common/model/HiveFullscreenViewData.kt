/*
 * The same web load inputs with no appearance; HiveUi shows them fullscreen over a clear
 * background.
 */
package com.galvivo.ui.common.model

import android.webkit.WebChromeClient

import com.galvivo.core.webview.SchemeHandler

data class HiveFullscreenViewData(
    override val url: String,
    override val postData: String,
    override val schemeHandler: SchemeHandler,
    override val chromeClient: WebChromeClient?,
) : HiveViewData()
