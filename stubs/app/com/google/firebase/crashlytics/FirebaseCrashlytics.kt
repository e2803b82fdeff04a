// Stand-in for Firebase Crashlytics, whose SDK is not served here and needs the vendor's servers:
// a recorded exception goes to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(t: Throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal exception recorded", t)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * Works without an initialized default FirebaseApp here, unlike Firebase, whose
         * getInstance throws without one.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
