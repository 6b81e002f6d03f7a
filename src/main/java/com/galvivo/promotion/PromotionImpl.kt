package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import callback.ResultListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.promotion.ui.PromotionPopupDialog
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.customreview.CustomReview
import com.galvivo.promotion.ui.customreview.PromotionCustomReview
import com.galvivo.promotion.ui.customreview.PromotionCustomReviewListener
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.protocol.userengagement.ConsumeCoupon
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

/**
 * The promotion module: asks the promotion server for what to show and shows it in the promotion
 * dialog, answers the banner, badge and invitation queries, and handles engagement URIs
 * (scheme://host/path?query) handed to processUri.
 */
object PromotionImpl : HivePromotion {
    private const val TAG = "PromotionImpl"

    var mPromotionDialog: PromotionDialog? = null
    var mPromotionDialogListener: PromotionDialog.PromotionDialogListener? = null
    val mShowingPromotion = AtomicBoolean(false)

    override var additionalInfo: String = ""

    override val offerwallState: Promotion.OfferwallState
        get() = Promotion.OfferwallState.values().firstOrNull {
            it.value == Property.INSTANCE.getValue("promotion.offerwall_state", "")
        } ?: Promotion.OfferwallState.UNKNOWN

    private var engagementListener: Promotion.EngagementListener? = null
    private var engagementReady = false
    /** Events begun and not yet finished (a promotion an event shows runs until it closes). */
    private val runningEvents = AtomicInteger()
    private val pendingUris = ArrayList<String>()

    override fun getVersionInfo(): Map<String, String> = mapOf("Promotion" to "1")

    private fun activity(): Activity? = if (HiveActivity.isActivityInitialized) HiveActivity.recentActivity else null

    private fun main(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /** Takes the one showing slot and counts the call; while a promotion shows, the listener hears so instead. */
    private fun startShowing(apiName: String, listener: Promotion.PromotionViewListener?): Boolean {
        if (!mShowingPromotion.compareAndSet(false, true)) {
            listener?.onPromotionView(ResultAPI(-9, ResultAPI.Code.PromotionAlreadyShowing, "promotion is already showing"), Promotion.PromotionViewResultType.CLOSED)
            return false
        }
        PromotionNetwork.increaseCount(apiName)
        return true
    }

    /**
     * Asks the server for the promotions of typeWebView and, when there are any, shows them in the
     * promotion dialog; the listener hears OPENED and, on closing, CLOSED. With none it hears
     * CLOSED with a PromotionNoData result.
     */
    private fun show(
        type: Promotion.PromotionWebviewType,
        isForced: Boolean,
        menu: String?,
        apiName: String,
        listener: Promotion.PromotionViewListener?
    ) {
        if (!startShowing(apiName, listener)) return
        PromotionNetwork.init(type.value, isForced, menu, additionalInfo) { init, _, list ->
            main {
                val activity = activity()
                if (init.response.isFailure || list.isEmpty() || activity == null) {
                    mShowingPromotion.set(false)
                    val result = when {
                        init.response.isFailure -> ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, init.response.resultMessage)
                        activity == null -> ResultAPI(-2, ResultAPI.Code.PromotionNotInitialized, "no activity")
                        else -> ResultAPI(-8, ResultAPI.Code.PromotionNoData, "no promotion to show")
                    }
                    LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
                    listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    return@main
                }
                HiveUiActivity.launch(activity, PromotionActivityLifecycle(list, isForced, init, apiName, type, listener))
            }
        }
    }

    override fun showPromotion(promotionViewType: Promotion.PromotionViewType, isForced: Boolean, menu: String, listener: Promotion.PromotionViewListener) {
        val type = Promotion.PromotionWebviewType.get(promotionViewType.value) ?: Promotion.PromotionWebviewType.BANNER
        show(type, isForced, menu.ifBlank { null }, "showPromotion", listener)
    }

    override fun showOfferwall(listener: Promotion.PromotionViewListener) =
        show(Promotion.PromotionWebviewType.OFFERWALL, true, null, "showOfferwall", listener)

    /** Opens the native news page (NewsV2Activity) on menu; it answers the listener. */
    override fun showNews(menu: String, giftPidList: ArrayList<Int>?, listener: Promotion.PromotionViewListener) {
        if (!startShowing("showNews", listener)) return
        main {
            val activity = activity()
            if (activity == null) {
                mShowingPromotion.set(false)
                listener.onPromotionView(ResultAPI(-2, ResultAPI.Code.PromotionNotInitialized, "no activity"), Promotion.PromotionViewResultType.CLOSED)
                return@main
            }
            NewsV2Activity.listener = listener
            activity.startActivity(Intent(activity, NewsV2Activity::class.java).putExtra("menu", menu).putIntegerArrayListExtra("giftPidList", giftPidList))
        }
    }

    override fun showCustomContents(promotionCustomType: Promotion.PromotionCustomType, contentKey: String, isHiveUiActivity: Boolean, listener: Promotion.PromotionViewListener) {
        val type = if (promotionCustomType == Promotion.PromotionCustomType.BOARD) Promotion.PromotionWebviewType.CUSTOM_BOARD
        else if (promotionCustomType == Promotion.PromotionCustomType.SPOT) Promotion.PromotionWebviewType.SPOT
        else if (promotionCustomType == Promotion.PromotionCustomType.DIRECT) Promotion.PromotionWebviewType.DIRECT
        else Promotion.PromotionWebviewType.CUSTOM_VIEW
        show(type, true, contentKey, "showCustomContents", listener)
    }

    /**
     * Asks the server which review prompt to use: "custom" shows the custom review view, "native"
     * the store's in-app review, anything else opens the review page given as "url".
     */
    override fun showReview(listener: Promotion.PromotionViewListener) {
        PromotionNetwork.review { review ->
            main {
                val activity = activity()
                val json = review.response.reviewJsonObject
                if (review.response.isFailure || json == null || activity == null) {
                    val result = if (review.response.isFailure) ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, review.response.resultMessage)
                    else ResultAPI(-8, ResultAPI.Code.PromotionNoData, "no review")
                    listener.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    return@main
                }
                when (json.optString("type")) {
                    "custom" -> PromotionCustomReview(activity, CustomReview(json)).show(object : PromotionCustomReviewListener {
                        override fun onDialogShow() = listener.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
                        override fun onReview() = answered("review")
                        override fun onCustom() = answered("custom")
                        override fun onCancel() = answered("cancel")
                        override fun onNext() = answered("next")
                        private fun answered(action: String) {
                            PromotionNetwork.reviewClick(action) {}
                            listener.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                        }
                    })
                    "native" -> {
                        showNativeReview()
                        listener.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                    }
                    else -> {
                        runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url")))) }
                        listener.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                    }
                }
            }
        }
    }

    override fun showNativeReview() {
        val review = HiveModuleManager.getHiveModule(GoogleInAppReview::class.java.name) as? GoogleInAppReview
        val activity = activity()
        if (review == null || activity == null) {
            LoggerImpl.w(TAG, "in-app review unavailable")
            return
        }
        main { review.launchReviewFlow(activity) }
    }

    override fun showExit(listener: Promotion.PromotionViewListener) {
        main {
            val activity = activity() ?: return@main listener.onPromotionView(ResultAPI(-2, ResultAPI.Code.PromotionNotInitialized, "no activity"), Promotion.PromotionViewResultType.CLOSED)
            var answered = false
            lateinit var dialog: PromotionPopupDialog
            fun answer(type: Promotion.PromotionViewResultType) {
                if (answered) return
                answered = true
                dialog.dismiss()
                listener.onPromotionView(ResultAPI(), type)
            }
            dialog = PromotionPopupDialog.Builder(activity)
                .setMessage(Resource.getString(activity, "promotion_exit_message") ?: "")
                .setMainButton(Resource.getString(activity, "promotion_exit_ok") ?: "OK") { answer(Promotion.PromotionViewResultType.NEED_TO_EXIT) }
                .setSubButton(Resource.getString(activity, "promotion_exit_cancel") ?: "Cancel") { answer(Promotion.PromotionViewResultType.CLOSED) }
                .create() as PromotionPopupDialog
            dialog.show()
            listener.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
        }
    }

    /** Shares the invitation through the system share sheet. */
    override fun showUAShare(inviteMessage: String, inviteLink: String, isIdentifier: Boolean, listener: Promotion.PromotionShareListener) {
        main {
            val context = activity() ?: HiveCoreInitializer.initContext
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$inviteMessage\n$inviteLink")
            val result = runCatching {
                context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }.fold({ ResultAPI() }, { ResultAPI(-1, ResultAPI.Code.PromotionShareFailed, it.toString()) })
            listener.onPromotionShare(result)
        }
    }

    override fun getBannerInfo(campaignType: Promotion.PromotionCampaignType, bannerType: Promotion.PromotionBannerType, listener: Promotion.PromotionBannerInfoListener) =
        getBannerInfoString(campaignType.value, bannerType.value, listener)

    override fun getBannerInfoString(campaignType: String, bannerType: String, listener: Promotion.PromotionBannerInfoListener) {
        PromotionNetwork.banner(campaignType, bannerType) { banner, list ->
            val result = if (banner.response.isSuccess) ResultAPI() else ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, banner.response.resultMessage)
            main { listener.onReceiveInfo(result, ArrayList(list)) }
        }
    }

    /** Badges are kept by the server per target and contents key ("target", "contents_key", "badge_type"). */
    override fun getBadgeInfo(listener: Promotion.PromotionBadgeInfoListener) {
        PromotionNetwork.badge { badge ->
            val list = ArrayList<Promotion.PromotionBadge>()
            badge.response.badgeJsonArray?.let { array ->
                for (i in 0 until array.length()) {
                    val json = array.optJSONObject(i) ?: continue
                    val target = Promotion.PromotionBadgeTarget.values().firstOrNull { it.value == json.optString("target") } ?: continue
                    list.add(Promotion.PromotionBadge(target, json.optString("contents_key"), json.optString("badge_type")))
                }
            }
            val result = if (badge.response.isSuccess) ResultAPI() else ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, badge.response.resultMessage)
            main { listener.onReceiveInfo(result, if (badge.response.isSuccess) list else null) }
        }
    }

    override fun getViewInfo(promotionCustomType: Promotion.PromotionCustomType, contentKey: String, listener: Promotion.PromotionViewInfoListener) {
        val type = if (promotionCustomType == Promotion.PromotionCustomType.BOARD) "custom_board" else "custom_view"
        PromotionNetwork.init(type, true, contentKey, additionalInfo) { init, _, list ->
            val infos = ArrayList(list.map { Promotion.PromotionViewInfo(it.url, generatePromotionViewPostData(it, "on") ?: "") })
            val result = if (init.response.isSuccess) ResultAPI() else ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, init.response.resultMessage)
            main { listener.onReceiveInfo(result, if (init.response.isSuccess) infos else null) }
        }
    }

    /** Refreshes the kept promotion state: offerwall state, banner details, cross pids. */
    override fun updatePromotionData() {
        PromotionNetwork.init(Promotion.PromotionWebviewType.OFFERWALL.value, false, null, additionalInfo) { init, id, list ->
            if (list.isNotEmpty()) InitializeOfferwallStateCallback(init, id, list)
        }
        PromotionNetwork.init(Promotion.PromotionWebviewType.BANNER_DETAIL.value, false, null, additionalInfo, InitializeBannerDetailCallback)
    }

    override fun setAcquisitionAchieved() {
        Property.INSTANCE.setValue("promotion.acquisition_achieved", "true")
        Property.INSTANCE.writeProperties()
    }

    override fun requestCompanion(parameterJson: JSONObject, listener: ResultListener) {
        // No companion service here: answered as a missing library.
        listener(ResultAPI.Code.CommonLibraryMissing.value)
    }

    override fun newsV2ShowOfferwall(): Boolean = offerwallState == Promotion.OfferwallState.ENABLED

    override fun newsV2IsShow(): Boolean = mShowingPromotion.get()

    override fun newsV2Finish() {
        mPromotionDialog?.closeViewAll()
    }

    override fun setEngagementListener(listener: Promotion.EngagementListener) {
        engagementListener = listener
    }

    /** When ready, the URIs kept while not ready are handled in the order they came. */
    override fun setEngagementReady(bEnabled: Boolean): ResultAPI {
        engagementReady = bEnabled
        if (bEnabled) {
            val uris = synchronized(pendingUris) { ArrayList(pendingUris).also { pendingUris.clear() } }
            uris.forEach { processUri(it) }
        }
        return ResultAPI()
    }

    /**
     * An engagement URI's path names the event ("/promotioncoupon", "/promotionshow", "/iappromote",
     * ...); its query parameters become the event's param. URIs that come while not ready are kept.
     */
    override fun processUri(uri: String): Boolean {
        val parsed = runCatching { Uri.parse(uri) }.getOrNull() ?: return false
        if (!isEngagementScheme(parsed.scheme)) return false
        if (!engagementReady) {
            synchronized(pendingUris) { pendingUris.add(uri) }
            return true
        }
        val param = JSONObject()
        for (name in parsed.queryParameterNames) param.put(name, parsed.getQueryParameter(name))
        val path = (parsed.path ?: "").replace("/", "")
        val type = when (path) {
            "promotioncoupon" -> Promotion.EngagementEventType.COUPON
            "promotionshow" -> Promotion.EngagementEventType.PROMOTION_VIEW
            "offerwallshow", "promotionofferwall" -> Promotion.EngagementEventType.OFFERWALL_VIEW
            "iappromote" -> Promotion.EngagementEventType.IAP_PROMOTE
            "iapupdated" -> Promotion.EngagementEventType.IAP_UPDATED
            "iappurchase" -> Promotion.EngagementEventType.IAP_PURCHASE
            else -> Promotion.EngagementEventType.EVENT
        }
        if (type == Promotion.EngagementEventType.EVENT) param.put("api", path)
        main {
            val listener = engagementListener
            runningEvents.incrementAndGet()
            listener?.onEngagement(ResultAPI(), Promotion.EngagementEventType.EVENT_TYPE, Promotion.EngagementEventState.BEGIN, null)
            listener?.onEngagement(ResultAPI(), type, Promotion.EngagementEventState.START, param)
            when (type) {
                Promotion.EngagementEventType.PROMOTION_VIEW -> show(Promotion.PromotionWebviewType.get(param.optString("type")) ?: Promotion.PromotionWebviewType.NEWS, true, null, "processURI") { result, viewType ->
                    if (viewType == Promotion.PromotionViewResultType.CLOSED) endEvent(result, type, param)
                }
                Promotion.EngagementEventType.OFFERWALL_VIEW -> showOfferwall { result, viewType ->
                    if (viewType == Promotion.PromotionViewResultType.CLOSED) endEvent(result, type, param)
                }
                else -> endEvent(ResultAPI(), type, param)
            }
        }
        return true
    }

    /** An engagement URI carries the app's own scheme; a web address (or none) is no event. */
    private fun isEngagementScheme(scheme: String?) = !scheme.isNullOrBlank() && scheme != "http" && scheme != "https"

    private fun endEvent(result: ResultAPI, type: Promotion.EngagementEventType, param: JSONObject) {
        runningEvents.decrementAndGet()
        engagementListener?.onEngagement(result, type, Promotion.EngagementEventState.END, param)
        engagementListener?.onEngagement(ResultAPI(), Promotion.EngagementEventType.EVENT_TYPE, Promotion.EngagementEventState.FINISH, null)
    }

    /**
     * The UserEngagement module that HiveLifecycle.onProcessUri and the sign-in pages look up: the
     * engagement handling above, registered under that module's name beside PromotionImpl.
     */
    object UserEngagement : HiveUserEngagement {
        override val isRunningHandleEvent: Boolean get() = runningEvents.get() > 0
        override fun isReadyToProcess(): Boolean = engagementReady
        // No event keeps query parameters for the pages: the body goes on as it is.
        override fun appendEventQueryParameters(jsonObject: JSONObject): JSONObject = jsonObject
        override fun processUri(uri: String): Boolean = PromotionImpl.processUri(uri)
        override fun isEventValid(eventUrl: String): Boolean = isEngagementScheme(Uri.parse(eventUrl).scheme)
        override fun setEngagementReady(isReady: Boolean): ResultAPI = PromotionImpl.setEngagementReady(isReady)
        override fun setEngagementListener(listener: HiveUserEngagement.UserEngagementListener) = PromotionImpl.setEngagementListener { result, type, state, param ->
            listener.onEngagement(result, HiveUserEngagement.EventType.valueOf(type!!.name), HiveUserEngagement.EventState.valueOf(state!!.name), param ?: JSONObject())
        }
        override fun consumeCoupon(couponCode: String, additionalInfo: String, listener: HiveUserEngagement.CouponListener) {
            com.galvivo.protocol.Protocol { ConsumeCoupon() }.setParam("coupon_code", couponCode).setParam(HiveKeys.KEY_additionalInfo, additionalInfo).request {
                val result = if (it.response.isSuccess) ResultAPI() else ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, it.response.msg)
                main { listener.onCouponConsume(result, it.response.code, it.response.msg) }
            }
        }
    }

    override fun getAppInvitationData(listener: Promotion.AppInvitationDataListener) = getAppInvitationData(null, listener)

    override fun getAppInvitationData(inviteUserInfo: String?, listener: Promotion.AppInvitationDataListener) {
        PromotionNetwork.uaUser(inviteUserInfo) { uaUser, data ->
            val result = if (data != null) ResultAPI() else ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, uaUser.response.resultMessage)
            main { listener.onAppInvitationData(result, data) }
        }
    }

    override fun getAppInvitationSenderInfo(listener: Promotion.AppInvitationSenderInfoListener) {
        PromotionNetwork.uaSenderInfo { uaSenderInfo, info ->
            val result = if (uaSenderInfo.response.isSuccess) ResultAPI() else ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, uaSenderInfo.response.resultMessage)
            main { listener.onAppInvitationSenderInfo(result, info) }
        }
    }

    override fun needDialogClosed(resultAPI: ResultAPI) {
        mPromotionDialogListener?.needDialogClosed(resultAPI)
    }

    /** Counts this install for the cross promotion (CPI) that brought it. */
    override fun requestDownloadInfo(authType: String, isAgreementDetermineBaseAccount: Boolean) {
        com.galvivo.protocol.Protocol { CpiRequestFactory() }
            .setParam("auth_type", authType)
            .setParam("agreement_determine_base_account", isAgreementDetermineBaseAccount)
            .request(CpiCallbackWrapper { LoggerImpl.d(TAG, "[requestDownloadInfo] ${it.response.isSuccess}") })
    }

    /** The body posted to a promotion page: the common identifiers plus the promotion's own. */
    fun generatePromotionViewPostData(webViewInfo: PromotionView.WebViewInfo, showAlways: String): String? = runCatching {
        JSONObject().putCI()
            .put("pid", webViewInfo.pid)
            .put("type_webview", webViewInfo.typeWebView)
            .put("show_always", showAlways)
            .put("additional_info", additionalInfo)
            .toString()
    }.getOrNull()

    /**
     * A scheme from a promotion page: http(s) opens in the browser, "close" closes the view, an
     * engagement URI goes to processUri. True when handled.
     */
    fun processPromotionScheme(scheme: Scheme): Boolean {
        val dialog = mPromotionDialog
        return when {
            scheme.scheme == "http" || scheme.scheme == "https" -> {
                val activity = activity() ?: return false
                runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme.url))) }.isSuccess
            }
            scheme.host == "close" || scheme.path == "/close" -> {
                dialog?.closeView(scheme.url)
                dialog != null
            }
            else -> {
                dialog?.closeViewAll()
                processUri(scheme.url)
            }
        }
    }

    /** Keeps the banner images on disk so the banners open at once. */
    fun loadImageOnDiskCacheAndSendLog(imageList: JSONArray) {
        val context = HiveCoreInitializer.initContext
        for (i in 0 until imageList.length()) {
            val url = imageList.optString(i).ifBlank { continue }
            main { Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).preload() }
        }
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d(TAG, "onActivityResult $requestCode $resultCode")
    }

    fun convertWebViewInfoList(list: ArrayList<PromotionNetwork.WebViewInfo>): ArrayList<PromotionView.WebViewInfo> = ArrayList(list)

    /** Tells the dialog when a page's video starts and ends playing full screen. */
    class PromotionWebChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: android.view.View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            mPromotionDialog?.onPlaybackStart(ResultAPI())
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            mPromotionDialog?.onPlaybackFinish(ResultAPI())
        }
    }
}
