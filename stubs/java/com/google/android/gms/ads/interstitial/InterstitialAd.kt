/*
 * Stand-in for Google Mobile Ads' InterstitialAd: load answers its InterstitialAdLoadCallback on
 * the main thread (a no-fill LoadAdError for units in MobileAdsControl.failingAdUnitIds); show
 * plays the full-screen events (see FullScreenAd).
 */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAdsControl
import com.google.android.gms.ads.ResponseInfo

class InterstitialAd internal constructor(adUnitId: String, responseInfo: ResponseInfo) :
    FullScreenAd(adUnitId, responseInfo) {

    /**
     * The activity goes unused here, while the SDK shows the ad over it.
     */
    fun show(activity: Activity) = play {}

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            MobileAdsControl.load(adUnitId, adRequest,
                { loadCallback.onAdLoaded(InterstitialAd(adUnitId, it)) }, loadCallback::onAdFailedToLoad)
    }
}
