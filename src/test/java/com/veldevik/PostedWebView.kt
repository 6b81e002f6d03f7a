package com.veldevik

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Records POSTed pages too (Robolectric's WebView records GET loads only; the SDK's pages are POSTed). */
@Implements(WebView::class)
class PostedWebView : ShadowWebView() {
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) = loadUrl(url)
}
