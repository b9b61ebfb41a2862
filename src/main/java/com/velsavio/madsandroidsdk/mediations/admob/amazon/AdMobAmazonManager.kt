/*
 * Sets up the Amazon SDK for AdMob mediation and creates one Amazon helper per ad format.
 * initialize registers the app key with the context, then applies MRAID versions 1.0 to 3.0 under
 * a custom MRAID policy, the logging flag and the test flag.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.content.Context

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.velsavio.madsandroidsdk.base.adapters.amazon.AAmazonManager

internal class AdMobAmazonManager : AAmazonManager() {
    override fun initialize(
        context: Context,
        amazonKey: String,
        debugLogs: Boolean,
        testMode: Boolean
    ) {
        AdRegistration.getInstance(amazonKey, context)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.enableLogging(debugLogs)
        AdRegistration.enableTesting(testMode)
    }

    /**
     * A null or empty unit id yields null, so the caller gets no Amazon helper. The interstitial
     * and rewarded factories below use the same guard.
     */
    override fun getAmazonBannerAd(amazonAdUnitId: String?): AdMobAmazonBanner? =
        amazonAdUnitId.takeIf { !it.isNullOrEmpty() }?.let {
            AdMobAmazonBanner(
                it
            )
        }

    override fun getAmazonInterstitialAd(amazonAdUnitId: String?): AdMobAmazonInterstitial? =
        amazonAdUnitId.takeIf { !it.isNullOrEmpty() }?.let {
            AdMobAmazonInterstitial(
                it
            )
        }

    override fun getAmazonRewardedVideoAd(amazonAdUnitId: String?): AdMobAmazonRewardedVideo? =
        amazonAdUnitId.takeIf { !it.isNullOrEmpty() }?.let {
            AdMobAmazonRewardedVideo(
                it
            )
        }
}
