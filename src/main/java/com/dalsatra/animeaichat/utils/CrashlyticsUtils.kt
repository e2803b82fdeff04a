package com.dalsatra.animeaichat.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Log non-fatal errors to Firebase
 */
object CrashlyticsUtils {
    // Record non-fatal exception
    fun log(t: Throwable) = FirebaseCrashlytics.getInstance().recordException(t)
}
