// Stand-in for Google Mobile Ads (an ad service, not served here): an ad is loaded for a unit id
// (a blank id fails to load) and, once shown, grants its reward through the caller's listener.
// Both answer later on the main thread, as the real service does.
package com.google.android.gms.ads.rewardedinterstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

class RewardedInterstitialAd private constructor(val adUnitId: String) {

    fun interface OnUserEarnedRewardListener {
        fun onUserEarnedReward()
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        // Shows nothing and grants the reward at once, unlike a real ad, which is watched first.
        Handler(Looper.getMainLooper()).post { listener.onUserEarnedReward() }
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedInterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post {
                if (adUnitId.isBlank()) {
                    callback.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit id"))
                } else {
                    callback.onAdLoaded(RewardedInterstitialAd(adUnitId))
                }
            }
        }
    }
}
