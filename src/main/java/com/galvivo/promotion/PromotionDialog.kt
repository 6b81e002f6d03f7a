/*
 * Shows promotional web views one at a time inside a full-window translucent dialog, and keeps
 * "already seen today" and "don't show again" records as JSON or date strings in the shared
 * Property store. The Builder creates the dialog and sets its optional hooks before show() is
 * called. show() and later closeView() each pull entries off the front of the shared info list
 * through createPromotionView(), skipping unusable or already-dismissed entries, and mount the
 * resulting view in mMainLayout. When no entry is left, the listener gets needDialogClosed. The
 * companion functions read and write the stored strings under fixed keys and compare them with
 * today's date, built as year, two-digit month and two-digit day.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.Logger
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionCustomViewBanner
import com.galvivo.promotion.ui.PromotionCustomViewFullscreen
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewBanner
import com.galvivo.promotion.ui.PromotionViewFrame
import com.galvivo.promotion.ui.PromotionViewFullscreen
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import java.util.Calendar
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so only Builder creates instances. webViewInfoList is the caller's
 * own list and is changed in place: every createPromotionView() call removes entries from index 0,
 * so it shrinks as views are shown.
 */
@Suppress("unused")
class PromotionDialog private constructor(val activity: Activity, val webViewInfoList : ArrayList<PromotionView.WebViewInfo>, val listener : PromotionDialogListener) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    /**
     * When true, entries already dismissed today (except spot ones) are still shown, and views and
     * generatePostDataFunc receive "on" instead of "off".
     */
    var isForced = false
    /**
     * Passed to banner views and stored by saveDontShowAgainPeriodDataList. The default -1 falls
     * outside 1..7, so it would be saved as 1.
     */
    var bannerDontShowAgainPeriod = -1

    interface PromotionDialogListener {
        fun needDialogClosed(result: ResultAPI)
        fun needDialogClosed(result: ResultAPI, scheme: String)
        fun onDialogShow()
        fun onPlaybackFinish(result: ResultAPI)
        fun onPlaybackStart(result: ResultAPI)
    }

    /**
     * Assigned once in init. Its child count decides whether show() goes on and what back presses
     * do.
     */
    var mMainLayout: FrameLayout
    /**
     * Optional. Every use is guarded by isInitialized, so the dialog works when the Builder never
     * sets it.
     */
    lateinit var schemeEventFunc: (com.galvivo.core.Scheme) -> Boolean
    /**
     * Its result becomes each new view's mPostdata. It gets the entry and the "on"/"off" forced
     * flag.
     */
    lateinit var generatePostDataFunc: (PromotionView.WebViewInfo, String) -> String?
    var promotionWebChromeClient: WebChromeClient? = null

    var queuePromotionView: LinkedList<PromotionView>? = LinkedList<PromotionView>()

    var promotionViewImageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener? = null

    /**
     * Set once createPromotionView has sent an error to the listener, so that show() and
     * closeView() do not send a second needDialogClosed.
     */
    private var invalidDataReported = false

    /**
     * With cancelable false, the base Dialog never cancels itself on back press or outside touch.
     * Closing goes only through this class's own methods.
     */
    init {
        setCancelable(false)
        setContentView(Resource.getLayoutId(context, "promotion_dialog"))
        mMainLayout = findViewById<View>(Resource.getViewId(activity, "promotion_dialog")) as FrameLayout
        Util.hideSystemUI(window)
    }

    /**
     * Removes entries from the head of the list until one yields a view or the list is empty.
     * Entries with an unknown type, or one dismissed today, are dropped and the loop moves on.
     * Example: for [A seen today and not forced, B with style "banner"], A is removed and skipped,
     * then B becomes a banner view.
     */
    private fun createPromotionView(): PromotionView? {
        LoggerImpl.i(TAG, "Call createPromotionView()")
        // Captures the caller's method name so the error callback log names the public entry
        // point.
        val methodName = LoggerImpl.getCallMethodName(2)
        var promotionView: PromotionView? = null
        
        // Computed once per call, so every entry in this pass is compared with the same day.
        var today = getTodayYearMonthDate()
        while (webViewInfoList.isNotEmpty() && promotionView == null) {
            val info = webViewInfoList[0]
            webViewInfoList.removeAt(0)
            // An invalid entry ends the whole pass rather than being skipped. The listener gets
            // the error and null is returned, and any entries after it stay in the list.
            if (info.url.isBlank() || (info.style.isBlank() && (info.appearance?.type.isNullOrBlank()))) {
                LoggerImpl.w(TAG, "[Mercury::show] responseInit error : $info")
                val error = ResultAPI(-8, ResultAPI.Code.PromotionInvalidResponseData, info.toString())
                LoggerImpl.apiCallbackLog(TAG, methodName, error.toString())
                listener.needDialogClosed(error)
                invalidDataReported = true
                return null
            }

            // a webview already dismissed today is skipped unless forced; spot webviews are always skipped
            if (today == getOffAutoParams(info.typeWebView,info.pid)) {
                LoggerImpl.i(TAG, "getOffAutoParams says you have already seen this webview.")
                // When forced, non-spot entries fall through and are built even though they were
                // dismissed today.
                if (!isForced || info.typeWebView == "spot")
                continue
            }

            // appearance takes precedence over style. Style is only consulted when appearance is
            // null.
            if (info.appearance != null) {
                val typeToCheck = info.appearance?.type ?: continue
                when (typeToCheck) {
                    "frame" -> {
                        // The appearance type "classic" maps to the same PromotionViewFullscreen
                        // that style "fullscreen" uses. Both frame and fullscreen appearances use
                        // the custom view classes.
                        promotionView = PromotionCustomViewBanner(activity, info, if (isForced) "on" else "off")
                    }
                    "classic" -> {
                        promotionView = PromotionViewFullscreen(activity, info, if (isForced) "on" else "off")
                    }
                    "fullscreen" -> {
                        promotionView = PromotionCustomViewFullscreen(activity, info, if (isForced) "on" else "off")
                    }
                    else -> continue
                }
            }
            else {
                when(info.style){
                    "frame" -> {
                        // A frame view gets only the URL, with no forced flag or banner period.
                        promotionView = PromotionViewFrame(activity, info.url)
                    }
                    "fullscreen" -> { //classic
                        promotionView = PromotionViewFullscreen(activity, info, if (isForced) "on" else "off")
                    }
                    "banner" -> { //banner 형식
                        // Uses the web banner when webBanner.use is 1 or no bannerDetail exists;
                        // otherwise it uses the image banner. The image banner listener may still
                        // be null at this point.
                        promotionView = if (info.webBanner?.use == 1 || info.bannerDetail == null) {
                            PromotionViewBanner(activity, info, if (isForced) "on" else "off", bannerDontShowAgainPeriod)
                        } else {
                            PromotionViewImageBanner(activity, info, if (isForced) "on" else "off", bannerDontShowAgainPeriod).apply {
                                setOnPromotionViewImageBannerListener(promotionViewImageBannerListener)
                            }
                        }
                        // counts how often each cross campaign has been opened
                        if (info.typeCamp == "cross") {
                            // The count goes up each time a cross banner view is built in this
                            // loop.
                            savePidOpenInfoJsonString(info.pid.toString())
                        }
                    }
                    else -> continue
                }
            }
            // The dialog-level hooks are copied onto every view built here.
            if (this::schemeEventFunc.isInitialized) {
                promotionView.schemeEventFunc = schemeEventFunc
            }
            if (this::generatePostDataFunc.isInitialized) {
                promotionView.mPostdata = generatePostDataFunc(info, if (isForced) "on" else "off")
            }
            promotionView.promotionWebChromeClient = promotionWebChromeClient

            // onClose moves on to the next entry. onForce records a dismissal: every type first
            // gets today's marker, then banners add a period record and spot entries join the
            // daily pid list. Other types, such as news, get only the marker.
            promotionView.setOnButtonClickedListener(object : PromotionView.ButtonClickedListener {
                override fun onClose() {
                    closeView()
                }

                override fun onForce(type: String, pid: Int) {
                    memorizeOffAutoParams(type, pid)

                    if (type == "banner") {
                        saveDontShowAgainPeriodDataList(pid.toString(), bannerDontShowAgainPeriod)
                    } else if (type == "spot") {
                        saveDontShowAgainPidList(pid.toString())
                    }
                }
            })
        }
        // Null means the list ran out without a usable entry, or invalid data was already
        // reported.
        return promotionView
    }

    /**
     * Used for views built straight from a URL. Its onForce is empty, so no dismissal is stored.
     * It does not call super.show(); it only mounts the view in the layout.
     */
    private fun internalShowPromotionView(promotionView: PromotionView) {
        promotionView.setOnButtonClickedListener(object : PromotionView.ButtonClickedListener {
            override fun onClose() {
                closeView()
            }

            override fun onForce(type: String, pid: Int) {
            }
        })

        if (this::schemeEventFunc.isInitialized) {
            promotionView.schemeEventFunc = schemeEventFunc
        }
        promotionView.promotionWebChromeClient = promotionWebChromeClient
        promotionView.show()
        mMainLayout.addView(promotionView)
    }

    /**
     * The dialog window opens only after a view has been created and added to the layout.
     * Otherwise the listener is told to close and the window is never shown.
     */
    override fun show() {
        LoggerImpl.i(TAG, "Call show()")
        val promotionView: PromotionView? = createPromotionView()
        if(promotionView != null){
            // An image banner attaches itself to the layout through addViewSelf, and the layout is
            // set to invisible here.
            if(promotionView is PromotionViewImageBanner){
                promotionView.addViewSelf(mMainLayout)
                mMainLayout.visibility = View.INVISIBLE
            }
            promotionView.show()
            mMainLayout.addView(promotionView)
        } else{
            // An empty or fully skipped list produces a plain ResultAPI() close, unless an error
            // was already sent.
            if (!invalidDataReported) listener.needDialogClosed(ResultAPI())
            return
        }

        // Guards against the view not ending up in the layout, in which case the dialog is not
        // shown.
        if(mMainLayout.childCount == 0){
            listener.needDialogClosed(ResultAPI())
            return
        }
        // The window is shown before onDialogShow fires, so the listener sees a visible dialog.
        super.show()
        listener.onDialogShow()
    }

    /**
     * Every child must be a PromotionView; any other child would make the cast throw.
     */
    fun onConfigurationChanged() {
        LoggerImpl.i(TAG, "Call onConfigurationChanged()")
        for (i in 0 until mMainLayout.childCount) {
            val thisChild = mMainLayout.getChildAt(i)
            (thisChild as PromotionView).reCreate()
        }
    }

    /**
     * Hides the system bars again each time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            Util.hideSystemUI(window)
        }
    }

    fun onPlaybackStart(result: ResultAPI) {
        listener.onPlaybackStart(result)
    }

    fun onPlaybackFinish(result: ResultAPI) {
        listener.onPlaybackFinish(result)
    }

    @JvmOverloads
    fun closeView(scheme: String? = "") {
        mMainLayout.removeAllViews()

        val promotionView: PromotionView? = createPromotionView()
        if(promotionView == null) {
            if(invalidDataReported)
                return
            if(scheme.isNullOrEmpty())
                listener.needDialogClosed(ResultAPI())
            else
                listener.needDialogClosed(ResultAPI(),scheme)
        } else{
            promotionView.show()
            mMainLayout.addView(promotionView)
        }
    }

    /**
     * Closes without consuming the remaining entries; they stay in webViewInfoList.
     */
    fun closeViewAll() {
        mMainLayout.removeAllViews()
        listener.needDialogClosed(ResultAPI())
    }

    /**
     * Works only on the top child. Its web view goes back in history if it can; otherwise the
     * child is removed. A child with no web view is removed directly.
     */
    override fun onBackPressed() {
        if (mMainLayout.childCount > 0) {
            mMainLayout.getChildAt(mMainLayout.childCount - 1)?.let {
                (it as PromotionView).webView?.let {
                    if (it.canGoBack()) {
                        LoggerImpl.d(TAG, "webview can go back")
                        it.goBack()
                    }
                    else {
                        LoggerImpl.d(TAG, "webview can not go back")
                        mMainLayout.removeViewAt(mMainLayout.childCount - 1)
                    }
                }
                        ?: mMainLayout.removeViewAt(mMainLayout.childCount - 1)

            }
            // Removing the last child moves on to the next queued entry through closeView.
            if (mMainLayout.childCount == 0) {
                closeView()
            }
        }
        // Because the dialog is not cancelable, this base call does not dismiss it.
        super.onBackPressed()
    }

    /**
     * Replaces whatever is showing with a fullscreen page for the given URL, without touching the
     * queued entries.
     */
    fun showNewFullScreenView(url: String) {
        mMainLayout.removeAllViews()
        val promotionView = PromotionViewFullscreen(activity, url, false)
        internalShowPromotionView(promotionView)
    }

    fun showFrameView(url: String) {
        mMainLayout.removeAllViews()
        val promotionView = PromotionViewFrame(activity, url)
        internalShowPromotionView(promotionView)
    }

    companion object {
        private val TAG = PromotionDialog::class.java.simpleName

        /**
         * Uses the device's default calendar. MONTH is zero-based, hence the +1, and padStart
         * turns month 3 into "03" so the strings compare exactly.
         */
        private fun getTodayYearMonthDate(): String {
            val calendar = Calendar.getInstance()
            return calendar.get(Calendar.YEAR).toString() + (calendar.get(Calendar.MONTH) + 1).toString().padStart(2, '0') + calendar.get(Calendar.DATE).toString().padStart(2, '0')
        }

        /**
         * Key is "offauto" + type + pid; for example, type "banner" with pid 12 gives
         * offautobanner12. News always uses pid 0, so one marker covers every news entry. Other
         * types store nothing, but are still logged and written.
         */
        fun memorizeOffAutoParams(typeWebView: String, pid:Int){
            val todayYearMonthDate = getTodayYearMonthDate()
            var finalizedPid = pid
            if(typeWebView == "banner" || typeWebView == "spot") {
                Property.INSTANCE.setValue("offauto$typeWebView$finalizedPid", todayYearMonthDate)
            }
            else if(typeWebView == "news"){
                finalizedPid = 0
                Property.INSTANCE.setValue("offauto$typeWebView$finalizedPid", todayYearMonthDate)
            }

            LoggerImpl.i(TAG,"memorizeOffAutoParams. typeWebView : "+typeWebView+", pid : "+finalizedPid+", today : "+todayYearMonthDate)

            Property.INSTANCE.writeProperties()
        }

        /**
         * Unknown types return "", which never equals today's date, so those entries are never
         * skipped as already seen.
         */
        fun getOffAutoParams(typeWebView: String, pid:Int): String {
            return when(typeWebView){
                "banner","spot" -> Property.INSTANCE.getValue("offauto$typeWebView$pid") ?: ""
                "news" -> Property.INSTANCE.getValue("offauto$typeWebView" +"0") ?: ""
                else -> ""
            }
        }

        /**
         * Runs its body at most once per calendar day: it clears the spot pid list, prunes expired
         * banner period records, and then stamps today as the saved date.
         */
        fun checkSavedToday(){
            val savedToday = Property.INSTANCE.getValue("promotion.dont_show_pid_list_saved_date","")
            val today = getTodayYearMonthDate()
            LoggerImpl.i("checkSavedToday, savedToday : $savedToday, today : $today")
            if(savedToday != today){
                Property.INSTANCE.removeValue("promotion.dont_show_again_click_pid")
                checkDontShowAgainPeriodData()
                Property.INSTANCE.setValue("promotion.dont_show_pid_list_saved_date",today)
                Property.INSTANCE.writeProperties()
            }
        }

        /**
         * banner and banner_detail read pids from the period records. Every other type reads the
         * daily pid list.
         */
        fun getDontShowAgainPidListFromType(webViewTypeValue: String): JSONArray{
            return when(webViewTypeValue){
                "banner","banner_detail" -> getDontShowAgainPeriodPidList()
                else -> getDontShowAgainPidList()
            }
        }

        /**
         * A stored string that fails to parse is deleted and an empty array is returned.
         */
        private fun getDontShowAgainPidList(): JSONArray{
            val valueStr = Property.INSTANCE.getValue("promotion.dont_show_again_click_pid","")
            return if(valueStr.isNotEmpty()){
                try {
                    JSONArray(valueStr)
                } catch(e: Exception){
                    Property.INSTANCE.removeValue("promotion.dont_show_again_click_pid")
                    Property.INSTANCE.writeProperties()
                    JSONArray()
                }
            }
            else{
                JSONArray()
            }
        }

        /**
         * Returns only the pid strings. On a parse failure it returns an empty array but keeps the
         * stored string, unlike the daily list.
         */
        private fun getDontShowAgainPeriodPidList(): JSONArray{
            val valueStr = Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data","")
            return if(valueStr.isNotEmpty()){
                try {
                    val pidList = JSONArray()
                    val jsonArr = JSONArray(valueStr)
                    for(i in 0 until jsonArr.length()){
                        pidList.put(jsonArr.optJSONObject(i).optString("pid"))
                    }
                    pidList
                } catch(e: Exception){
                    JSONArray()
                }
            }
            else{
                JSONArray()
            }
        }

        /**
         * Appends a record of pid, period and click time in milliseconds. A pid already present
         * gets a second record. If the stored string fails to parse, an empty array is saved
         * instead, without the new record.
         */
        private fun saveDontShowAgainPeriodDataList(pidString:String, period: Int){
            val valueStr = Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data","")

            val ret = try {
                val newJson = JSONObject()
                newJson.put("pid", pidString)
                var finalizedPeriod = period
                
                // Periods outside 1..7 become 1: for example -1 and 8 become 1, while 5 stays 5.
                if((1 > period) || (period >= 8))
                    finalizedPeriod = 1

                newJson.put("period", finalizedPeriod)
                newJson.put("clickDate",System.currentTimeMillis())

                if(valueStr.isNotEmpty()) JSONArray(valueStr).put(newJson) else JSONArray().put(newJson)
            } catch (e: Exception) {
                JSONArray()
            }

            Property.INSTANCE.setValue("promotion.dont_show_again_click_period_data", ret.toString())
            Property.INSTANCE.writeProperties()
        }

        /**
         * Keeps a record while today's year is not past the click year and fewer days have passed
         * than its period. Example: clicked on day 100 with period 3, it is kept on day 102
         * (difference 2) and dropped on day 103 (difference 3).
         */
        private fun checkDontShowAgainPeriodData(){
            val valueStr = Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data","")
            if(valueStr.isNotEmpty()) {
                try {
                    val ret = JSONArray()
                    val today = getYearAndDayOfYearFromMilliseconds(System.currentTimeMillis())
                    val jsonArr = JSONArray(valueStr)
                    for (i in 0 until jsonArr.length()) {
                        val period = jsonArr.getJSONObject(i).optInt("period")
                        val clickDate =jsonArr.getJSONObject(i).optLong("clickDate")
                        val clickDateArr = getYearAndDayOfYearFromMilliseconds(clickDate)
                        if(today.first <= clickDateArr.first && today.second - clickDateArr.second < period){
                            ret.put(jsonArr.getJSONObject(i))
                        }
                    }
                    Property.INSTANCE.setValue("promotion.dont_show_again_click_period_data", ret.toString())
                    Property.INSTANCE.writeProperties()
                } catch(e: Exception) {
                    LoggerImpl.i("checkDontShowAgainPeriodData, exception : $e")
                }
            }
        }

        /**
         * Returns the year and day of the year in the device's default time zone.
         */
        private fun getYearAndDayOfYearFromMilliseconds(ms: Long): Pair<Int, Int>{
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = ms
            return Pair(calendar.get(Calendar.YEAR),calendar.get(Calendar.DAY_OF_YEAR))
        }


        /**
         * Appends the pid even if it is already listed. checkSavedToday clears this list each new
         * day.
         */
        private fun saveDontShowAgainPidList(pidString:String){
            val valueStr = Property.INSTANCE.getValue("promotion.dont_show_again_click_pid","")
            val ret = try {
                if(valueStr.isNotEmpty()) JSONArray(valueStr).put(pidString) else JSONArray().put(pidString)
            } catch (e: Exception) {
                JSONArray()
            }

            Property.INSTANCE.setValue("promotion.dont_show_again_click_pid", ret.toString())
            Property.INSTANCE.writeProperties()
        }

        /**
         * A corrupt stored value is deleted and an empty array is returned.
         */
        fun getPidOpenInfo(): JSONArray{
            val valueStr = Property.INSTANCE.getValue("promotion.pid_open_info","")
            return if(valueStr.isEmpty()){
                JSONArray()
            } else{
                try {
                    JSONArray(valueStr)
                } catch(e: Exception){
                    Property.INSTANCE.removeValue("promotion.pid_open_info")
                    Property.INSTANCE.writeProperties()
                    JSONArray()
                }
            }
        }

        /**
         * Counts are stored as strings. The first entry with a matching pid goes up by one, for
         * example "2" becomes "3". With no match, a new entry with count "1" is appended. If the
         * stored value fails to parse, the old data is replaced by a single new entry.
         */
        private fun savePidOpenInfoJsonString(pidStr: String){
            val valueStr = Property.INSTANCE.getValue("promotion.pid_open_info","")
            var ret = JSONArray()
            if(valueStr.isEmpty()){
                kotlin.runCatching {
                    val tmp = JSONObject()
                    tmp.put("pid",pidStr)
                    tmp.put("count","1")
                    ret.put(tmp)
                }.onFailure {
                    Logger.w("savePidOpenInfoJsonString savedPidOpenInfoString.isEmpty() failed: $it")
                }
            }
            else{
                var isMatching = false
                kotlin.runCatching {
                    ret = JSONArray(valueStr)
                    for(i in 0 until ret.length()){
                        val tmpJSON = ret.optJSONObject(i)
                        if( tmpJSON!= null && tmpJSON.optString("pid") == pidStr){
                            isMatching = true
                            tmpJSON.put("count",(tmpJSON.optInt("count") + 1).toString())
                            break
                        }
                    }
                }.onFailure {
                    Logger.w("savePidOpenInfoJsonString failed: $it")
                    ret = JSONArray()
                }
                runCatching {
                    if(isMatching.not()){
                        val tmp = JSONObject()
                        tmp.put("pid",pidStr)
                        tmp.put("count","1")
                        ret.put(tmp)
                    }
                }.onFailure {
                    Logger.w("savePidOpenInfoJsonString isMatching.not() failed: $it")
                }
            }
            Property.INSTANCE.setValue("promotion.pid_open_info", ret.toString())
            Property.INSTANCE.writeProperties()
        }

        /**
         * Returns the count string for the pid, or "" when there is no data, no match, or a parse
         * failure. The return inside runCatching leaves the whole function, because runCatching is
         * inline.
         */
        fun getPidOpenCountString(pidStr: String): String{
            val valueStr = Property.INSTANCE.getValue("promotion.pid_open_info","")
            if(valueStr.isEmpty()) return ""
            kotlin.runCatching {
                val jsonArr = JSONArray(valueStr)
                for(i in 0 until jsonArr.length()){
                    val tmpJSON = jsonArr.optJSONObject(i)
                    if( tmpJSON != null && tmpJSON.optString("pid") == pidStr){
                        return tmpJSON.optString("count")
                    }
                }
            }.onFailure {
                Logger.w("getPidOpenCountString failed: $it")
            }
            return ""
        }

        /**
         * Public read access to the private TAG.
         */
        val tAG: String
            get() = TAG
    }

    /**
     * Both dismiss methods just call the base dismiss.
     */
    fun dismissOfferwall(){
        super.dismiss()
    }

    fun dismissMercury(){
        super.dismiss()
    }

    /**
     * The dialog is created as soon as the Builder is, so each setter changes that same instance.
     * build() returns the same instance every time, and setters called after build still affect
     * it.
     */
    class Builder(activity: Activity, webViewInfoList: ArrayList<PromotionView.WebViewInfo>, listener: PromotionDialogListener) {
        var promotionDialog: PromotionDialog

        init {
            promotionDialog = PromotionDialog(activity, webViewInfoList, listener)
        }

        fun setForced(isForced: Boolean): Builder {
            promotionDialog.isForced = isForced
            return this
        }

        fun setSchemeEventFunc(schemeEventFunc: (com.galvivo.core.Scheme) -> Boolean): Builder {
            promotionDialog.schemeEventFunc = schemeEventFunc
            return this
        }

        fun setPromotionWebChromeClient(promotionWebChromeClient: WebChromeClient): Builder {
            promotionDialog.promotionWebChromeClient = promotionWebChromeClient
            return this
        }

        fun setGeneratePostDataFunc(generatePostDataFunc: (PromotionView.WebViewInfo, String) -> String?): Builder {
            promotionDialog.generatePostDataFunc = generatePostDataFunc
            return this
        }

        /**
         * The period reaches banner views and the stored records; values outside 1..7 are saved as
         * 1.
         */
        fun setBannerDontShowAgainPeriod(period:Int): Builder {
            promotionDialog.bannerDontShowAgainPeriod = period
            return this
        }

        fun setImageBannerListener(listener: PromotionViewImageBanner.PromotionViewImageBannerListener) : Builder {
            promotionDialog.promotionViewImageBannerListener = listener
            return this
        }

        fun build(): PromotionDialog {
            return promotionDialog
        }
    }
}
