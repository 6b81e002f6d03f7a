package com.galvivo.core

/**
 * One HTTP POST to the platform server, as Network.sync sends it.
 */
class Request(var url: String = "") {
    enum class ContentType(val value: String) {
        JSON("application/json"),
        TEXT_PLAIN("text/plain")
    }

    var contentType: ContentType = ContentType.JSON
    val header: MutableMap<String, String> = mutableMapOf()
    var body: ByteArray = ByteArray(0)

    /**
     * Readable form of the body for the logs; the body itself may be encrypted.
     */
    var logBody: String? = null

    /**
     * Whether NetworkObserver hears of the response.
     */
    var sendObserver: Boolean = false

    /**
     * The same request aimed at mirrorUrl; the original is left as it is.
     */
    fun copyMirrorInstance(mirrorUrl: String): Request = Request(mirrorUrl).also {
        it.contentType = contentType
        it.header.putAll(header)
        it.body = body
        it.logBody = logBody
        it.sendObserver = sendObserver
    }

    override fun toString(): String =
        "Request(url=$url, contentType=${contentType.value}, header=$header, body=${logBody ?: String(body, Charsets.UTF_8)})"
}
