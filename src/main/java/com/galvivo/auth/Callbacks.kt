package com.galvivo.auth

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Work waiting for the install referrer to reach the server: each runs once the referrer call
 * answered, with the time the server took (0 when it failed).
 */
object Callbacks {
    private val pending = ConcurrentLinkedQueue<(Long) -> Unit>()

    fun add(callback: (Long) -> Unit) {
        pending.add(callback)
    }

    fun callCallback(maxWaitTime: Long = 0L) {
        while (true) {
            val callback = pending.poll() ?: return
            callback(maxWaitTime)
        }
    }
}
