/*
 * Shows the repayment list in a RecyclerView, drawing each row from RepaymentSource.sortedList by
 * position. A row whose market equals selectedMarketId shows its title, its refund time and a
 * button styled by the item's state. Rows of any other market collapse to a disabled button that
 * shows the market name and its remaining count. Each holder keeps the item it was last bound to,
 * so a button tap passes that item to the listener. The adapter only reads the source, so after
 * the source changes the adapter must be notified before the rows are redrawn.
 */
package com.galvivo.iapv4.repayment.ui

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galvivo.iapv4.repayment.R
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentListener
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import com.galvivo.ui.effect.setTouchEffect

/**
 * activity supplies the theme attributes and strings. listener may be null, and then taps do
 * nothing.
 */
class RepaymentItemViewAdapter constructor(
        private val activity: Activity,
        private val dataSource: RepaymentSource,
        val listener: RepaymentListener?
):RecyclerView.Adapter<RepaymentItemViewAdapter.RepaymentItemViewHolder>() {

    /**
     * Every item in sortedList gets a row, including items of markets that are not selected.
     */
    override fun getItemCount(): Int {
        return dataSource.sortedList.size
    }

    /**
     * All rows share one layout and viewType is ignored, so each row's look comes only from
     * onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RepaymentItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.hive_repayment_rectangle_2_item, parent, false
        )
        return RepaymentItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RepaymentItemViewHolder, position: Int) {
        if (dataSource.sortedList[position].marketId == dataSource.selectedMarketId) {
            val title = dataSource.sortedList[position].title
            val refundTime = dataSource.sortedList[position].refundTime

            holder.title.visibility = View.VISIBLE
            holder.title.text = title
            holder.refundTime.visibility = View.VISIBLE
            holder.refundTime.text = refundTime

            when (dataSource.sortedList[position].state) {
                RepaymentState.Require -> {
                    holder.button.isEnabled = true
                    // resolveAttribute fills the TypedValue with the resource id that the theme
                    // attribute points to, and ContextCompat then loads that drawable or color for
                    // this activity.
                    holder.button.background = TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.hiveDefaultPopupMainButton, it, true)
                        ContextCompat.getDrawable(activity, it.resourceId)
                    }
                    holder.button.setTextColor(TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.commonWhite, it, true)
                        ContextCompat.getColor(activity, it.resourceId)
                    })
                    // Two-line label. For example, a displayPrice of 4.99 gives 4.99, a line
                    // break, then the hive_repayment_repayment string.
                    val text = "${dataSource.sortedList[position].displayPrice}\n${activity.getString(R.string.hive_repayment_repayment)}"
                    holder.button.text = text
                }
                RepaymentState.Complete -> {
                    // An entry that has already been repaid gets a disabled button with the
                    // completion text.
                    holder.button.isEnabled = false
                    holder.button.background = TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, it, true)
                        ContextCompat.getDrawable(activity, it.resourceId)
                    }
                    holder.button.setTextColor(TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.fontPopupSub, it, true)
                        ContextCompat.getColor(activity, it.resourceId)
                    })
                    val text = activity.getString(R.string.hive_repayment_repayment_complete)
                    holder.button.text = text
                }
                RepaymentState.Impossible -> {
                    // A non-payable entry is disabled like a completed one but uses its own font
                    // color attribute.
                    holder.button.isEnabled = false
                    holder.button.background = TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, it, true)
                        ContextCompat.getDrawable(activity, it.resourceId)
                    }
                    holder.button.setTextColor(TypedValue().let {
                        activity.theme.resolveAttribute(R.attr.com_galvivo_repayment_item_non_payable_product_font, it, true)
                        ContextCompat.getColor(activity, it.resourceId)
                    })
                    val text = activity.getString(R.string.hive_repayment_non_payable_product)
                    holder.button.text = text
                }
            }
        } else {
            // These views are hidden again here because a recycled holder may have made them
            // visible for a selected-market row.
            holder.title.visibility = View.GONE
            holder.refundTime.visibility = View.GONE
            holder.button.isEnabled = false
            holder.button.background = TypedValue().let {
                activity.theme.resolveAttribute(R.attr.hiveDefaultPopupSubDisableButton, it, true)
                ContextCompat.getDrawable(activity, it.resourceId)
            }
            holder.button.setTextColor(TypedValue().let {
                activity.theme.resolveAttribute(R.attr.fontPopupMain, it, true)
                ContextCompat.getColor(activity, it.resourceId)
            })
            // If getRemainCount returns 3 for this market, the label reads the market name, then "
            // (3 ", the hive_repayment_cases string and ")".
            val plusResidue = " (${dataSource.getRemainCount(dataSource.sortedList[position].marketId)} ${activity.getString(R.string.hive_repayment_cases)})"
            val text = "${dataSource.sortedList[position].marketName}$plusResidue"
            // 补足剩余次数提示
            holder.button.text = text
        }

        // Set on every bind so that the tap handler acts on the item now at this position, not one
        // from an earlier binding.
        holder.item = dataSource.sortedList[position]
    }

    inner class RepaymentItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder and reused across every bind.
         */
        val title = itemView.findViewById<View>(R.id.hive_repayment_rectangle_2_item_title) as TextView
        val refundTime = itemView.findViewById<View>(R.id.hive_repayment_rectangle_2_item_refund_time) as TextView
        val button = itemView.findViewById<View>(R.id.hive_repayment_rectangle_2_item_button) as TextView
        var item: RepaymentItem? = null

        init {
            // The handler is installed once, when the holder is created, and reads item only when
            // tapped. A tap before any bind finds item null and is ignored.
            button.setTouchEffect {
                val t = item ?: return@setTouchEffect
                listener?.onRepayment(t)
            }
        }
    }
}
