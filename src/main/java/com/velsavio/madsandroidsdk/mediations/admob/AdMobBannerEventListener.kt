package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * The AdListener implementation that forwards AdMob banner events to the banner ad.
 */
internal class AdMobBannerEventListener(private val baseAd: AdMobBannerAd) : AdListener() {
    override fun onAdClicked() {
        // Called when a click is recorded for an ad.
        val info = createMediationAdInfo(baseAd, baseAd.adView?.responseInfo)
        // Each event rebuilds the info from the current adView response; if that is null, only
        // base fields are sent.
        baseAd.onAdClicked(info)
    }

    override fun onAdClosed() {
        // Code to be executed when the app becomes visible.
        val info = createMediationAdInfo(baseAd, baseAd.adView?.responseInfo)
        // An AdMob close is reported to the SDK as a dismissal.
        baseAd.onAdDismissed(info)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Code to be executed when an ad request fails.
        val info = createMediationAdInfo(baseAd, baseAd.adView?.responseInfo)
        // The failure text joins the error's domain, code, message and cause.
        baseAd.onAdLoadFailed(info, describeError(adError))
    }

    override fun onAdImpression() {
        // Impressions are not forwarded for banners.
    }

    override fun onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        val info = createMediationAdInfo(baseAd, baseAd.adView?.responseInfo)
        baseAd.onAdLoaded(info)
    }

    override fun onAdOpened() {
        // Code to be executed when an ad opens an overlay that
        // covers the screen.
        val info = createMediationAdInfo(baseAd, baseAd.adView?.responseInfo)
        // An opened overlay is reported to the SDK as the ad being shown.
        baseAd.onAdShown(info)
    }
}
