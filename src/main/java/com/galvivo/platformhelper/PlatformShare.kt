package com.galvivo.platformhelper

import android.net.Uri

/**
 * What PlatformHelper.share hands to the system share sheet: a text (with an optional subject),
 * or media files as content URIs, which may carry the text too.
 */
class PlatformShare(
    val shareType: ShareType,
    val subject: String? = null,
    val text: String? = null,
    val media: List<Uri> = emptyList(),
) {
    enum class ShareType { TEXT, MEDIA }

    override fun toString(): String = "[shareType = $shareType, subject = $subject, text = $text, media = $media]"
}
