/*
 * Keeps the refund items for a repayment screen plus its guide and contact text, and derives a
 * display list with the selected market's items first. sortedList is rebuilt only by init, mergeTo
 * and setTo, so direct edits to itemList or selectedMarketId reach it only after one of those.
 * changeItemState updates a matching entry in both lists. The count and lookup methods read
 * itemList alone.
 */
package com.galvivo.iapv4.repayment.ui.source

import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentState

class RepaymentSource(
    var selectedMarketId: Int = 0,
    var inquiryUrl: String = "",
    var csCode: String = "",
    var itemList: MutableList<RepaymentItem> = mutableListOf(),
    var guideTitle: String = "",
    var guideContent: String = "",
) {
    val sortedList: MutableList<RepaymentItem> = mutableListOf()

    init {
        sortData()
    }

    // Items of the selected market first, then one placeholder entry per other market.
    private fun sortData() {
        // Clearing first keeps repeated rebuilds from duplicating entries.
        sortedList.clear()

        val newList = itemList
            .filter { it.marketId == selectedMarketId }
        sortedList.addAll(newList)

        // Example: item markets [2,1,3,1] with 1 selected give both market-1 items, then
        // placeholders for 2 and 3 in first-seen order. Seeding the set with the selected id keeps
        // that market from getting a placeholder.
        with(mutableSetOf(selectedMarketId)) {
            itemList.forEach {
                if (!this.contains(it.marketId)) {
                    sortedList.add(
                        RepaymentItem(
                            refundIndex = 0,
                            marketId = it.marketId,
                            marketName = it.marketName,
                            marketPid = "",
                            title = "",
                            displayPrice = "",
                            refundTime = "",
                            state = RepaymentState.Require
                        )
                    )
                    this.add(it.marketId)
                }
            }
        }
    }

    fun changeItemState(item: RepaymentItem, changeState: RepaymentState) {
        // Matches by refundIndex and updates only the first hit in each list; placeholders carry
        // refundIndex 0.
        itemList.firstOrNull { it.refundIndex == item.refundIndex }?.state = changeState
        sortedList.firstOrNull { it.refundIndex == item.refundIndex }?.state = changeState
    }

    fun getCompleteCount(): Int = itemList
        .filter { it.state == RepaymentState.Complete }
        .size

    fun getFullCount(): Int = itemList.size

    fun getMarketCount() = itemList
        .distinctBy { it.marketId }
        .size

    fun getRemainCount(marketId: Int) = itemList
        .filter { it.state != RepaymentState.Complete && it.marketId == marketId }
        .size

    fun getItem(item: RepaymentItem?): RepaymentItem? {
        // Uses data class equality, so every field, state included, must match.
        return itemList.firstOrNull { item == it }
    }

    fun getRequireItem(pid: String): RepaymentItem? {
        return itemList.firstOrNull {
            selectedMarketId == it.marketId &&
                    pid == it.marketPid &&
                    it.state == RepaymentState.Require
        }
    }

    /**
     * An empty itemList yields true.
     */
    fun isFullComplete(): Boolean = itemList
        .all { it.state == RepaymentState.Complete }

    // Items missing from the source are treated as already completed and carried over.
    fun mergeTo(source: RepaymentSource) {
        // Own values win; zero and blank strings count as unset and are filled from source.
        if (selectedMarketId == 0) selectedMarketId = source.selectedMarketId
        if (inquiryUrl.isBlank()) inquiryUrl = source.inquiryUrl
        if (csCode.isBlank()) csCode = source.csCode
        if (guideTitle.isBlank()) guideTitle = source.guideTitle
        if (guideContent.isBlank()) guideContent = source.guideContent

        // For items present in both lists, the source's copy is kept and this side's version is
        // dropped.
        itemList.forEach { item ->
            if (source.itemList.none { it.refundIndex == item.refundIndex }) {
                item.state = RepaymentState.Complete
                source.itemList.add(item)
            }
        }
        // From here on, this instance and source share one list object.
        itemList = source.itemList

        sortData()
    }

    fun setTo(source: RepaymentSource) {
        selectedMarketId = source.selectedMarketId
        inquiryUrl = source.inquiryUrl
        csCode = source.csCode
        // The list is shared with source, not copied.
        itemList = source.itemList
        guideTitle = source.guideTitle
        guideContent = source.guideContent

        sortData()
    }
}
