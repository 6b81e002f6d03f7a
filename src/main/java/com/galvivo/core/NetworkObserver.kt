package com.galvivo.core

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listeners told of every response whose request has sendObserver set.
 */
object NetworkObserver {
    private val observers = CopyOnWriteArrayList<(Response) -> Unit>()

    fun attach(observer: (Response) -> Unit) {
        observers.addIfAbsent(observer)
    }

    fun detach(observer: (Response) -> Unit) {
        observers.remove(observer)
    }

    internal fun notify(response: Response) {
        observers.forEach {
            try {
                it(response)
            } catch (e: Exception) {
                Logger.protocolLog("[NetworkObserver] $e", Logger.LogType.Warning)
            }
        }
    }
}
