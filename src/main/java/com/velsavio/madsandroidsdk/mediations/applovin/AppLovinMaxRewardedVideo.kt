/*
 * Wraps an AppLovin MAX rewarded ad behind the SDK's rewarded-video base class. The MAX ad is
 * created on the first load, and when an Amazon ad is available its bid is fetched before MAX is
 * asked to load. Each load attaches the same event and revenue listeners. In post-bid mode it also
 * sends a floor derived from the last revenue passed to mediationSetPostBidFloorFromRevenue. Every
 * revenue callback registers the impression with the base class and uploads an impression report,
 * while mediationDestroyAd drops both ad objects so the next load builds fresh ones.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBaseAd
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AppLovinMaxRewardedVideo(
    adUnitId: String,
    adEventListener: IMediationAdRewardedVideoEventListener
) : AMediationAdRewardedVideo(adUnitId, adEventListener) {

    /**
     * When this is null or empty, AppLovinAmazonManager returns no Amazon ad and MAX loads without
     * Amazon extras.
     */
    private val amazonAdUnitId = Configs.getAmazonAdUnitId(adUnitId)
    private val eventListener = AppLovinRewardedListener(this, adUnitId)
    /**
     * The revenue is passed on exactly as MAX reports it and tagged as USD, both for the
     * impression callback and for the report.
     */
    private val revenueListener = MaxAdRevenueListener { ad ->
        val info = MediationAdInfo(this@AppLovinMaxRewardedVideo, ad.networkName, ad.networkPlacement, ad.revenue)
        onAdImpressionRegistered(info, "USD", ad.revenue)

        // Impression report enriched with the network data of the shown ad
        val report = AmsReport(
            AdEventType.Impression,
            requestId,
            System.currentTimeMillis(),
            adFormat,
            adUnitId
        )
        report.adnName = info.networkName
        report.placementId = info.networkPlacement
        report.revenue = info.revenue

        // launch returns at once, so the upload runs on AppLovinUtils.scope without holding up the
        // MAX revenue callback.
        AppLovinUtils.scope.launch {
            uploadReport(report)
        }
    }

    private var amazonAd: IAppLovinAmazonBaseAd? = null
    internal var rewardedAd: MaxRewardedAd? = null
    /**
     * Stays 0.0 until a revenue is supplied, so a post-bid load before that sends a floor of
     * "0.0".
     */
    private var postBidEcpm = 0.0

    override val mediationManager: AMediationManager get() = AppLovinMediationManager

    /**
     * False before the first load and after destroy, because rewardedAd is null then.
     */
    override val isMediationAdReady: Boolean get() = rewardedAd?.isReady == true

    override suspend fun mediationDestroyAd() {
        amazonAd = null

        // Only the MAX cleanup runs on the main thread; if no ad was created, the block returns
        // early and nothing else happens.
        withContext(Dispatchers.Main) {
            val ad = rewardedAd ?: return@withContext
            ad.setListener(null)
            ad.setRevenueListener(null)
            rewardedAd = null
        }
    }

    override suspend fun mediationLoadAd(context: Context, parameters: AAdLoadParameters) {
        // The MAX ad and its Amazon companion are created together only when no ad exists, so
        // repeat loads reuse both; the as? cast yields null for an Amazon ad that is not an
        // IAppLovinAmazonBaseAd.
        val ad = rewardedAd
            ?: run {
                val instance = MaxRewardedAd.getInstance(adUnitId)
                rewardedAd = instance
                amazonAd = (AppLovinMediationManager.amazonManager?.getAmazonRewardedVideoAd(
                    amazonAdUnitId
                )) as? IAppLovinAmazonBaseAd

                instance
            }

        if (isPostBidAdUnit) {
            MediationUtils.log(LogLevel.DEBUG, "RewardedVideo - AppLovin - AdUnitId: $adUnitId - Post-Bid - Setting Post-Bid AdUnit Base Price Floor - eCPM: $postBidEcpm")
            // Post-bid loads turn off MAX's own retries and send postBidEcpm as text, e.g. 2.5 is
            // sent as "2.5".
            ad.setExtraParameter("disable_auto_retries", "true")
            ad.setExtraParameter("jC7Fp", "$postBidEcpm")
        }

        ad.setListener(eventListener)
        ad.setRevenueListener(revenueListener)

        val amazon = amazonAd
        if (amazon != null) {
            // MAX loads only after the Amazon callback fires, whatever the outcome: true attaches
            // the response, false attaches the error, and null (a result replayed from
            // AbstractAmazonBaseAd's cache) attaches neither in this call.
            amazon.loadAd(context) { succeeded, response ->
                if (succeeded == true) {
                    ad.setLocalExtraParameter("amazon_ad_response", response)
                } else if (succeeded == false) {
                    ad.setLocalExtraParameter("amazon_ad_error", response)
                }
                ad.loadAd()
            }
        } else {
            ad.loadAd()
        }
    }

    override fun mediationSetPostBidFloorFromRevenue(revenue: Double) {
        // Only stored here; it takes effect on the next post-bid load.
        postBidEcpm = MediationUtils.convertRevenueToECPM(revenue)
    }

    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        val ad = rewardedAd
        // Only a missing ad is reported as a show failure here; an existing ad that is not ready
        // is still passed to showAd.
        if (ad == null) {
            onAdShowFailed(
                adInfo = currentLoadedAdInfo,
                error = " The ad is not ready to be displayed",
                entryPointId = parameters.entryPointId
            )
            return
        }

        // Takes the first value of the reward-token map, or null when the map is null or empty.
        val rewardToken = parameters.rewardToken?.values?.firstOrNull()
        val placement = parameters.entryPointId
        // An empty entry point id is sent as a null placement, e.g. "" gives showAd(null, token,
        // activity).
        if (placement.isNotEmpty()) {
            ad.showAd(placement, rewardToken, activity)
        } else {
            ad.showAd(null, rewardToken, activity)
        }
    }
}
