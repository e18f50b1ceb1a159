// Stands in for Firebase Crashlytics (not served): log lines and recorded exceptions go to android.util.Log.
package com.google.firebase.crashlytics

import android.util.Log

/** Crash reporter writing to the device log under the tag "Crashlytics". */
class FirebaseCrashlytics private constructor() {
    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    fun recordException(e: Throwable) {
        Log.e(TAG, "Recorded exception", e)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val INSTANCE = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = INSTANCE
    }
}
