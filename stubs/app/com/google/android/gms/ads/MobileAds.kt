// Stand-in for Google Mobile Ads (an ad service, not served here): initializing reports back
// on the main thread, as the real SDK does, once the caller has returned.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {

    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete()
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Unlike the SDK, the listener gets no InitializationStatus.
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete() }
    }
}
