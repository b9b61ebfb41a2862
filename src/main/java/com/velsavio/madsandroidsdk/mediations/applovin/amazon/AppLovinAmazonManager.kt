package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.velsavio.madsandroidsdk.base.adapters.amazon.AAmazonManager

internal class AppLovinAmazonManager() : AAmazonManager() {

    /**
     * Registers the app key with Amazon and allows MRAID versions 1.0 to 3.0 under a custom
     * policy. The logging and test flags pass straight through.
     */
    override fun initialize(context: Context, amazonKey: String, debugLogs: Boolean, testMode: Boolean) {
        AdRegistration.getInstance(amazonKey, context)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.enableLogging(debugLogs)
        AdRegistration.enableTesting(testMode)
    }

    /**
     * Every call builds a new ad with an empty result cache, so a fresh object always sends a new
     * Amazon request.
     */
    override fun getAmazonBannerAd(amazonAdUnitId: String?): AppLovinAmazonBanner? {
        // Without an Amazon ad unit id, return null and continue without sending Amazon Extras.
        if (amazonAdUnitId.isNullOrEmpty()) {
            return null
        }

        return AppLovinAmazonBanner(amazonAdUnitId)
    }

    override fun getAmazonInterstitialAd(amazonAdUnitId: String?): AppLovinAmazonInterstitial? {
        // Without an Amazon ad unit id, return null and continue without sending Amazon Extras.
        if (amazonAdUnitId.isNullOrEmpty()) {
            return null
        }

        return AppLovinAmazonInterstitial(amazonAdUnitId)
    }

    override fun getAmazonRewardedVideoAd(amazonAdUnitId: String?): AppLovinAmazonRewardedVideo? {
        // Without an Amazon ad unit id, return null and continue without sending Amazon Extras.
        if (amazonAdUnitId.isNullOrEmpty()) {
            return null
        }

        return AppLovinAmazonRewardedVideo(amazonAdUnitId)
    }
}
