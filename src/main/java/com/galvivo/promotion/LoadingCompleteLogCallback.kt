package com.galvivo.promotion

/**
 * Shared singleton, so every banner open reuses this one callback.
 */
object LoadingCompleteLogCallback: (com.galvivo.protocol.promotionv2.NewsLogOpenBanner) -> Unit {
    override fun invoke(newsLogOpenBanner: com.galvivo.protocol.promotionv2.NewsLogOpenBanner) {
        // The open-log response is not used.
    }
}
