/*
 * Initializes the Mobile Ads SDK through androidx.startup with no prerequisite initializers, and
 * sets ChatApp.instance.adsInitialized once the SDK reports completion.
 */
package com.dalsatra.animeaichat

import android.content.Context
import androidx.startup.Initializer
import com.google.android.gms.ads.MobileAds

class AdsInitializer: Initializer<Unit> {

    override fun create(context: Context) {
        MobileAds.initialize(context) {
            android.util.Log.d("GOOGLEADS","ads initialized in Initializer")
            ChatApp.instance.adsInitialized = true
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
