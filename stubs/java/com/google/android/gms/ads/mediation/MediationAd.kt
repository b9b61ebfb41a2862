/*
 * Stand-in for Google Mobile Ads' mediation ad types (what an adapter hands the host on a
 * successful load) and their event callbacks (what the host hands back for the ad's events).
 */
package com.google.android.gms.ads.mediation

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdError

interface MediationBannerAd {
    fun getView(): View
}

interface MediationInterstitialAd {
    fun showAd(context: Context)
}

interface MediationRewardedAd {
    fun showAd(context: Context)
}

interface MediationAdCallback {
    fun reportAdClicked()

    fun reportAdImpression()

    fun onAdOpened()

    fun onAdClosed()
}

interface MediationBannerAdCallback : MediationAdCallback {
    fun onAdLeftApplication()
}

interface MediationInterstitialAdCallback : MediationAdCallback {
    fun onAdFailedToShow(adError: AdError)
}

/**
 * Lacks the SDK's onVideoStart and onVideoComplete, so an adapter built against this stub cannot
 * report them.
 */
interface MediationRewardedAdCallback : MediationAdCallback {
    fun onAdFailedToShow(adError: AdError)

    fun onUserEarnedReward()
}

interface MediationNativeAdCallback : MediationAdCallback
