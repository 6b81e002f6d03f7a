/*
 * Shows a vertical list of banner images followed by a single footer row, and lets the user retry
 * banners whose images were missing. Binding an item checks the banner's pid against
 * NewsV2Activity.downloadBannerList. A row with no entry collapses to zero height and its position
 * is added to notDownloadIndex. The footer is shown only when that list holds positions, and its
 * refresh button reloads those images, marks each success in downloadBannerList and rebinds
 * everything. Item height comes from the image's aspect ratio times parentWidth, and ItemHolder
 * scales the badge to the gift icon's measured height once layout has run.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galvivo.core.Logger
import com.galvivo.promotion.R
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect

/**
 * A null mItemList gives an empty adapter with no footer row, and every access to the list goes
 * through a null check.
 */
internal class NewsV2BannerRecyclerViewAdapter(private val activity: Activity, private val mItemList: ArrayList<BannerList.Banner>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private val TYPE_ITEM = 0
    private val TYPE_FOOTER = 1
    /**
     * Set in onCreateViewHolder and used to turn an image's aspect ratio into a row height. It
     * stays 0 until the first holder is created, so a height computed before then is 0.
     */
    private var parentWidth = 0

    // 다운로드 실패한 배너 인덱스들을 넣는 ArrayList
    private var notDownloadIndex: ArrayList<Int> = ArrayList<Int>()

    /**
     * Fired from ItemHolder when the banner image is tapped, with the holder's absolute adapter
     * position.
     */
    interface OnItemClickListener {
        fun onItemClick(v: View?, position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        // The extra row is the footer. For example, 3 banners give 4 rows: positions 0–2 are items
        // and position 3 is the footer.
        return mItemList?.size?.plus(1) ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return mItemList?.let {
            // Only the position one past the last banner is the footer.
            if (position == it.size) TYPE_FOOTER
            else TYPE_ITEM
        } ?: TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemHolder -> {
                val screenSize = Util.getScreenSize(activity)
                val layoutParams = holder.layout.layoutParams as ViewGroup.MarginLayoutParams
                // Only the first banner gets a top gap. For example, a percent of 0.02 on a 2000
                // px tall screen gives a 40 px top margin.
                if (position == 0) {
                    val marginPercent = Util.getFloat(activity, "promotion_news_banner_item_marginTop_percent")
                    layoutParams.setMargins(0, (marginPercent * screenSize.y).toInt(), 0, 0)
                } else {
                    layoutParams.setMargins(0, 0, 0, 0)
                }
                mItemList?.let { itemList ->
                    if (!NewsV2Activity.downloadBannerList.containsKey(itemList[position].pid)) {
                        // The position is appended on every bind of a missing row, so rebinding
                        // the same row adds it again.
                        notDownloadIndex.add(position)
                        // Zero height hides the row, and the return skips the image, gift icon and
                        // badge setup for it.
                        layoutParams.height = 0
                        return
                    } else {
                        // The height is not restored here. A row reused from a collapsed one
                        // regains its height only when onResourceReady runs.
                        holder.layout.visibility = View.VISIBLE
                    }
                    // source url이 없는 경우 예외처리 필요
                    if (!itemList[position].image.isBlank()) {
                        // SIZE_ORIGINAL keeps the bitmap at its real dimensions, so the ratio
                        // below matches the source image.
                        Glide.with(activity).asBitmap().load(itemList[position].image)
                            .override(Target.SIZE_ORIGINAL)
                            .listener(object: RequestListener<Bitmap> {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    model: Any,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    Logger.d("[NewsV2BannerRecyclerViewAdapter] onResourceReady() height: ${resource?.height}, width: ${resource?.width}")
                                    // Aspect ratio as height over width. For example, a 500×250
                                    // image gives 0.5, and with parentWidth 1080 the row becomes
                                    // 540 px tall.
                                    val ratio = (resource?.height ?: 0).toFloat() / (resource?.width ?: 0)
                                    layoutParams.height = (ratio * parentWidth).toInt()
                                    // Returning false lets Glide still put the bitmap into
                                    // itemImageView.
                                    return false
                                }
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // A failure is only logged, and the row keeps whatever height
                                    // its layout params already had.
                                    Logger.w("[NewsV2BannerRecyclerViewAdapter] onLoadFailed() GlideException: $e\nGlideException.message: ${e?.message}")
                                    return false
                                }
                            })
                            .into(holder.itemImageView)
                    }
                    // 이미지 로딩과 별도로 아이콘 셋팅
                    NewsV2Activity.giftPidList?.let {
                        // The gift icon needs both a listed pid and a non-blank icon URL. If
                        // giftPidList is null, the icon's visibility is left as it was.
                        if (it.contains(itemList[position].pid)) {
                            NewsV2Activity.navigation?.let { nav ->
                                if (!nav.giftBoxIconUrl.isBlank()) {
                                    holder.giftImageView.visibility = View.VISIBLE
                                    Glide.with(activity).load(nav.giftBoxIconUrl).into(holder.giftImageView)
                                }
                            }
                        } else {
                            // INVISIBLE keeps the icon's space, so the badge sizing that depends
                            // on its height still works.
                            holder.giftImageView.visibility = View.INVISIBLE
                        }
                    }
                    // badge 처리
                    itemList[position].badge?.let { badge ->
                        when (badge.type) {
                            "shutdown" -> {
                                // "shutdown" and any unrecognised type both use the time icon, and
                                // only "gift" differs.
                                holder.badgeImageView.setImageResource(R.drawable.promotion_news_v2_badge_time_icon)
                            }
                            "gift" -> {
                                holder.badgeImageView.setImageResource(R.drawable.promotion_news_v2_badge_gift_icon)
                            }
                            else -> {
                                holder.badgeImageView.setImageResource(R.drawable.promotion_news_v2_badge_time_icon)
                            }
                        }
                        holder.badgeTextView.text = badge.title
                        holder.badgeLayout.visibility = View.VISIBLE

                        // 첫 그리기에는 사이즈를 측정하지 못하므로 OnPreDrawListener로 콜백을 설정하여 사이즈 조절한다.
                        if (holder.giftImageView.measuredHeight == 0) {
                            // The listener is added only while the gift icon has no measured
                            // height. When it is already measured, the badge keeps the size from
                            // an earlier resize.
                            holder.itemView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                                override fun onPreDraw(): Boolean {
                                    // Removing itself first makes the resize run once, on the next
                                    // draw pass.
                                    holder.itemView.viewTreeObserver.removeOnPreDrawListener(this)
                                    holder.resizeBadgeLayout()
                                    return true
                                }
                            })
                        }
                    } ?: run {
                        // INVISIBLE hides the badge without shifting the rest of the row's layout.
                        holder.badgeLayout.visibility = View.INVISIBLE
                    }
                }
            }
            is FooterHolder -> {
                val screenSize = Util.getScreenSize(activity)
                val layoutParams = holder.layout.layoutParams as ViewGroup.MarginLayoutParams
                val footerHeightPercent = Util.getFloat(activity, "promotion_news_banner_footer_item_height_percent")
                // Footer height is a fraction of screen height. For example, 0.1 on a 2000 px
                // screen gives 200 px.
                layoutParams.height = (footerHeightPercent * screenSize.y).toInt()

                val marginPercent = Util.getFloat(activity, "promotion_news_banner_item_marginTop_percent")
                // Reuses the first item's top-margin percent as the footer's bottom margin, so the
                // list has equal gaps at both ends.
                layoutParams.setMargins(0, 0, 0, (marginPercent * screenSize.y).toInt())

                var bannerListCount = 0
                for ((k, v) in NewsV2Activity.bannerLists) {
                    bannerListCount += v.bannerList.size
                }
                // Reflects only rows bound before the footer, since notDownloadIndex fills up as
                // items are bound.
                holder.layout.visibility = if (notDownloadIndex.isNotEmpty()) View.VISIBLE else View.INVISIBLE

                holder.refreshButton.setTouchEffect(Color.argb(66, 0, 0, 0), onClickListener = {
                    // 다운로드 되지 않은 인덱스 목록을 이용해 다시 다운로드를 시도힌다
                    for (index in notDownloadIndex) {
                        // submit() runs each load without a view target. Success only records the
                        // pid, and the rebind below then shows the row.
                        mItemList?.let { itemList ->
                            Glide.with(activity).load(itemList[index].image).skipMemoryCache(true).diskCacheStrategy(
                                DiskCacheStrategy.NONE).listener(object: RequestListener<Drawable> {
                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    Logger.d("[NewsV2BannerRecyclerViewAdapter] load(${itemList[index].image}) onResourceReady()\n")
                                    // This is the same map that the item binding checks, so the
                                    // row passes that check on the next bind.
                                    NewsV2Activity.downloadBannerList[itemList[index].pid] = itemList[index].image
                                    // Posting runs the clear and the rebind on the main thread.
                                    Handler(Looper.getMainLooper()).post {
                                        target?.let { Glide.with(activity.applicationContext).clear(it) }
                                        notifyDataSetChanged()
                                    }
                                    return false
                                }
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    Logger.w("[NewsV2BannerRecyclerViewAdapter] load(${itemList[index].image}) onLoadFailed()\nGlideException: $e")
                                    Handler(Looper.getMainLooper()).post {
                                        // The failed load is cleared and its position is not
                                        // re-added here. It returns to notDownloadIndex only when
                                        // that row is bound again.
                                        Glide.with(activity.applicationContext).clear(target)
                                    }
                                    return false
                                }
                            }).submit()
                        }
                    }
                    notDownloadIndex.clear()
                    notifyDataSetChanged()
                })
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each new holder overwrites parentWidth with the parent's current width, which is 0 if
        // the parent has not been laid out yet.
        this.parentWidth = parent.width
        return if (viewType == TYPE_ITEM) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_banner_item, parent, false)
            ItemHolder(v)
        } else {
            val footer = LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_banner_footer_item, parent, false)
            FooterHolder(footer)
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val layout: ConstraintLayout = itemView.findViewById(R.id.bannerItem_layout)
        internal val itemImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_imageView)
        internal val giftImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_gift_imageView)
        internal val badgeLayout: ConstraintLayout = itemView.findViewById(R.id.promotion_news_banner_item_badge_layout)
        internal val badgeImageView: AppCompatImageView = itemView.findViewById(R.id.promotion_news_banner_item_badge_icon_image)
        internal val badgeTextView: TextView = itemView.findViewById(R.id.promotion_news_banner_item_badge_text)
        internal val badgeSpaceLeft: Space = itemView.findViewById(R.id.promotion_news_banner_badge_marginLeft)
        internal val badgeSpaceBottom: Space = itemView.findViewById(R.id.promotion_news_banner_badge_marginBottom)

        private val TABLET_GIFT_ICON_HEIGHT = 52f
        private val TABLET_BADGE_LAYOUT_HEIGHT = 28f
        private val TABLET_BADGE_FONT_HEIGHT = 12f

        private val MOBILE_GIFT_ICON_HEIGHT = 32f
        private val MOBILE_BADGE_LAYOUT_HEIGHT = 20f
        private val MOBILE_BADGE_FONT_HEIGHT = 9f

        init {
            itemImageView.setTouchEffect(Color.argb(66, 0, 0, 0), mode = PorterDuff.Mode.DARKEN) {
                // NO_POSITION can occur while the adapter is updating, so taps in that window are
                // dropped.
                val pos = absoluteAdapterPosition
                if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener?.onItemClick(it, pos)
                }
            }
        }

        fun resizeBadgeLayout() {
            // Looks up the tablet flag by resource name, so the app package must define that bool
            // resource.
            val badgeResId = activity.resources.getIdentifier("com_galvivo_sdk_ui_is_tablet", "bool", activity.packageName)
            val isTablet = activity.resources.getBoolean(badgeResId)

            val measuredHeight = giftImageView.height
            // Keeps the badge-to-icon height ratio. For example, on mobile a 64 px gift icon gives
            // 64 × 20/32 = 40 px.
            val badgeLayoutHeight = measuredHeight * ((if (isTablet) TABLET_BADGE_LAYOUT_HEIGHT else MOBILE_BADGE_LAYOUT_HEIGHT) / (if (isTablet) TABLET_GIFT_ICON_HEIGHT else MOBILE_GIFT_ICON_HEIGHT))

            // New params replace the old ones, so the badge constraints are set again here, pinned
            // to the two spacer views.
            val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, badgeLayoutHeight.toInt())
            lp.startToEnd = badgeSpaceLeft.id // 뱃지 레이아웃 위치
            lp.bottomToTop = badgeSpaceBottom.id // 뱃지 레이아웃 위치
            badgeLayout.layoutParams = lp

            val fontSizeHeight = measuredHeight * ((if (isTablet) TABLET_BADGE_FONT_HEIGHT else MOBILE_BADGE_FONT_HEIGHT) / (if (isTablet) TABLET_GIFT_ICON_HEIGHT else MOBILE_GIFT_ICON_HEIGHT))
            // Converts pixels to sp because textSize is read in sp. For example, 64 × 9/32 = 18 px
            // at scaledDensity 3 gives 6 sp.
            val fontSize = fontSizeHeight / activity.resources.displayMetrics.scaledDensity
            badgeTextView.textSize = fontSize
        }
    }

    internal inner class FooterHolder(footer: View) : RecyclerView.ViewHolder(footer) {
        internal val layout: ConstraintLayout = footer.findViewById(R.id.footerItem_layout)
        internal val refreshButton: AppCompatImageView = footer.findViewById(R.id.refreshButton)
    }
}
