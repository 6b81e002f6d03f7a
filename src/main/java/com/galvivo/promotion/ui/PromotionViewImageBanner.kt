package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * A banner promotion shown as its detail image. The listener hears when the image has loaded and
 * when it is touched (the touch leads to the banner's landing page).
 */
class PromotionViewImageBanner(
    activity: Activity,
    webViewInfo: WebViewInfo,
    showAlways: String,
    val dontShowAgainPeriod: Int
) : PromotionView(activity, webViewInfo, showAlways) {

    interface PromotionViewImageBannerListener {
        fun onLoadingComplete(webviewInfo: WebViewInfo)
        fun onTouch(webviewInfo: WebViewInfo)
    }

    private var imageBannerListener: PromotionViewImageBannerListener? = null
    private var parentLayout: ViewGroup? = null

    fun setOnPromotionViewImageBannerListener(listener: PromotionViewImageBannerListener?) {
        imageBannerListener = listener
    }

    /** The layout this banner is shown in; it is made visible once the image has loaded. */
    fun addViewSelf(layout: ViewGroup) {
        parentLayout = layout
    }

    override fun onCreateView(url: String) {
        mRoot = this
        val imageView = ImageView(mActivity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { imageBannerListener?.onTouch(mWebViewInfo) }
        }
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addButton("X", android.view.Gravity.TOP or android.view.Gravity.END) { buttonClickedListener?.onClose() }
        if (mShowAlways == "off") {
            addButton(mActivity.getString(android.R.string.cancel), android.view.Gravity.BOTTOM or android.view.Gravity.START) {
                buttonClickedListener?.onForce(mWebViewInfo.typeWebView, mWebViewInfo.pid)
                buttonClickedListener?.onClose()
            }
        }
        Glide.with(mActivity).load(mWebViewInfo.bannerDetail?.image).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                parentLayout?.visibility = View.VISIBLE
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                parentLayout?.visibility = View.VISIBLE
                imageBannerListener?.onLoadingComplete(mWebViewInfo)
                return false
            }
        }).into(imageView)
    }
}
