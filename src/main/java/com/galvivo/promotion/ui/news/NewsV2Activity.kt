package com.galvivo.promotion.ui.news

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.promotion.BannerListRequestFactory
import com.galvivo.promotion.NavigationRequestFactory
import com.galvivo.promotion.PromotionImpl
import com.galvivo.protocol.Protocol
import com.galvivo.standalone.HiveLifecycle
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The native news page: asks for the news menus (navigation), then each menu's banners (only the
 * "menu" extra's when given), downloads the banner images and lists the banners; touching one opens
 * its link (an engagement URI goes to the promotion). The "giftPidList" extra, when given, names the
 * banners that show the gift icon instead of the navigation's list. What it gets is kept in the
 * companion, where the banner adapter reads it. PromotionImpl.showNews starts it.
 */
class NewsV2Activity : FragmentActivity() {

    /** The navigation's result: the menus (ids) in order and the gift icon. */
    class Navigation(json: JSONObject) {
        val giftBoxIconUrl: String = json.optString("gift_box_icon_url")
        val menus: List<String> = json.optJSONArray("menu")?.let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it)?.optString("id")?.ifBlank { null } }
        } ?: emptyList()
        val giftPids: ArrayList<Int> = json.optJSONArray("gift_pid_list")?.let { array ->
            ArrayList((0 until array.length()).map { array.optInt(it) })
        } ?: ArrayList()
    }

    companion object {
        /** pid to image address of each banner whose image is downloaded. */
        val downloadBannerList = ConcurrentHashMap<Int, String>()
        var giftPidList: ArrayList<Int>? = null
        var navigation: Navigation? = null
        /** Menu id to its banners, in menu order. */
        val bannerLists = LinkedHashMap<String, BannerList>()
        /** Hears OPENED when banners are shown and CLOSED, with why, when the page closes. */
        var listener: Promotion.PromotionViewListener? = null
    }

    private var closeResult = ResultAPI()

    private lateinit var listView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = RecyclerView(this).apply { layoutManager = LinearLayoutManager(this@NewsV2Activity) }
        setContentView(listView)
        val menu = intent.getStringExtra("menu")
        val gifts = intent.getIntegerArrayListExtra("giftPidList")
        Thread { load(menu, gifts) }.start()
    }

    private fun <T : com.galvivo.protocol.ProtocolRequest> Protocol<T>.withIds(): Protocol<T> =
        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            .setParam(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
            .setParam(HiveKeys.KEY_did, HiveLifecycle.account.did)

    private fun load(menu: String?, gifts: ArrayList<Int>?) {
        val nav = Protocol { NavigationRequestFactory() }.withIds().request()
        val result = nav.response.resultObject
        if (!nav.response.isSuccess || result == null) {
            Logger.w("[NewsV2Activity] navigation failed: ${nav.response.errors}")
            closeResult = ResultAPI(-1, ResultAPI.Code.PromotionNetworkError, nav.response.errors.toString())
            runOnUiThread { finish() }
            return
        }
        val navigationInfo = Navigation(result)
        val lists = LinkedHashMap<String, BannerList>()
        for (id in navigationInfo.menus.filter { menu.isNullOrBlank() || it == menu }) {
            val request = Protocol { BannerListRequestFactory() }.withIds().setParam("menu", id).request()
            if (request.response.isSuccess) lists[id] = BannerList(request.response.contentJSONObject)
        }
        val banners = ArrayList(lists.values.flatMap { it.bannerList })
        if (banners.isEmpty()) {
            closeResult = ResultAPI(-8, ResultAPI.Code.PromotionNoData, "no news on ${menu ?: "any menu"}")
            runOnUiThread { finish() }
            return
        }
        for (banner in banners) {
            // A banner whose image does not come stays out of downloadBannerList; the footer retries it.
            val future = Glide.with(applicationContext).asBitmap().load(banner.image).submit()
            runCatching { future.get() }
                .onSuccess { downloadBannerList[banner.pid] = banner.image }
            Glide.with(applicationContext).clear(future)
        }
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            navigation = navigationInfo
            giftPidList = gifts ?: navigationInfo.giftPids
            bannerLists.clear()
            bannerLists.putAll(lists)
            listView.adapter = NewsV2BannerRecyclerViewAdapter(this, banners).apply {
                setOnItemClickListener(object : NewsV2BannerRecyclerViewAdapter.OnItemClickListener {
                    override fun onItemClick(v: View?, position: Int) = open(banners[position].link)
                })
            }
            listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.OPENED)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isFinishing) return
        PromotionImpl.mShowingPromotion.set(false)
        listener?.onPromotionView(closeResult, Promotion.PromotionViewResultType.CLOSED)
        listener = null
    }

    private fun open(link: String) {
        val uri = Uri.parse(link)
        if (uri.scheme == "http" || uri.scheme == "https") {
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
        } else if (PromotionImpl.processUri(link)) {
            finish()
        }
    }
}
