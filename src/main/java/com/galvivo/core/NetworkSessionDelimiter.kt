package com.galvivo.core

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Groups requests into sessions: each request takes the session's guid and the next index; reset
 * starts a new session.
 */
object NetworkSessionDelimiter {
    @Volatile
    private var guid: String = UUID.randomUUID().toString()
    private val index = AtomicInteger(0)

    fun reset() {
        guid = UUID.randomUUID().toString()
        index.set(0)
    }

    internal fun next(): Pair<String, Int> = guid to index.incrementAndGet()
}
