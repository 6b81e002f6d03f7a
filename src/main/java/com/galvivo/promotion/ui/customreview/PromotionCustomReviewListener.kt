package com.galvivo.promotion.ui.customreview

/** What the player did with the custom review prompt; exactly one answer follows onDialogShow. */
interface PromotionCustomReviewListener {
    fun onDialogShow()
    fun onReview()
    fun onCustom()
    fun onCancel()
    fun onNext()
}
