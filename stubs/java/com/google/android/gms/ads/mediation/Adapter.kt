/*
 * Stand-in for Google Mobile Ads' mediation adapter base class: the host asks an adapter for each
 * ad format with a configuration and a load callback. Only the load methods the AdSurge adapter
 * implements are here.
 */
package com.google.android.gms.ads.mediation

import com.google.android.gms.ads.AdError

abstract class Adapter {
    /**
     * All four loads are abstract here, so every subclass must implement them, while the SDK's
     * Adapter gives each a default that calls onFailure.
     */
    abstract fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    )

    abstract fun loadInterstitialAd(
        configuration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    )

    abstract fun loadRewardedAd(
        configuration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    )

    abstract fun loadNativeAd(
        configuration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback>
    )
}

/** The host's side of one load: the adapter hands back its ad and gets the ad's event callback. */
interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    fun onSuccess(mediationAd: MediationAdT): MediationAdCallbackT

    fun onFailure(adError: AdError)
}
