// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which no
// registry here serves. It sends nothing: recorded exceptions are kept so that they can be read back.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    val recordedExceptions = mutableListOf<Throwable>()

    fun recordException(throwable: Throwable) {
        synchronized(recordedExceptions) { recordedExceptions.add(throwable) }
    }

    companion object {
        private val shared = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
