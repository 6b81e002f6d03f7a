/*
 * Holds the web load inputs plus an appearance; HiveUi builds a HiveCustomViewBanner when it
 * receives this type.
 */
package com.galvivo.ui.common.model

import android.webkit.WebChromeClient

import com.galvivo.core.webview.SchemeHandler
import com.galvivo.ui.common.view.HiveCustomViewBanner

data class HiveCustomViewBannerData(
    val appearance: HiveCustomViewBanner.ViewAppearance,
    override val url: String,
    override val postData: String,
    override val schemeHandler: SchemeHandler,
    override val chromeClient: WebChromeClient?,
) : HiveViewData()
