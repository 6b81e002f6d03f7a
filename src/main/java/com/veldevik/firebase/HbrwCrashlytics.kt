package com.veldevik.firebase

import com.google.firebase.crashlytics.FirebaseCrashlytics

class HbrwCrashlytics {
    companion object {
        fun recordException(e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
