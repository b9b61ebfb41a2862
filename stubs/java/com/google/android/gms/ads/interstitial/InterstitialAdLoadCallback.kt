/*
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: hears an interstitial load's answer.
 */
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
