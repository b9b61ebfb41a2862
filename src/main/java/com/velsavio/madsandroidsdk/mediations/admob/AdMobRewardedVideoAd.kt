/*
 * Adapts an AdMob rewarded ad to the SDK's rewarded-video base class. Loading either requests a
 * fresh ad through LoadRewardedAdCoroutine on the main thread or takes one from AdMob's preloader,
 * and showing runs ShowRewardedAdCoroutine. The held RewardedAd decides readiness and supplies the
 * response info attached to each reported event. Each load clears the previous ad first, and
 * destroying detaches its callbacks before dropping it.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBaseAd
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class AdMobRewardedVideoAd(
    adUnitId: String,
    adEventListener: IMediationAdRewardedVideoEventListener,
) : AMediationAdRewardedVideo(adUnitId, adEventListener) {

    override val mediationManager: AMediationManager
        get() = adMobManager

    override val isMediationAdReady: Boolean
        get() = rewardedAd != null

    var rewardedAd: RewardedAd? = null

    val adMobManager: AdMobMediationManager = AdMobMediationManager

    /**
     * Resolved once at construction; null when there is no Amazon manager or the returned ad does
     * not implement IAdMobAmazonBaseAd.
     */
    val amazonBaseAd: IAdMobAmazonBaseAd? =
        adMobManager.amazonManager?.getAmazonRewardedVideoAd(Configs.getAmazonAdUnitId(adUnitId))
            .let { it as? IAdMobAmazonBaseAd }

    internal val adListener = RewardedLoadCallback(this)
    internal val paidEventListener = OnPaidEventListener { reportAdImpression(this, it) }
    internal val adFullScreenCallback = RewardedFullScreenCallback(this)
    internal val userEarnedRewardListener = OnUserEarnedRewardListener { reportReward(this, it) }

    private fun reportAdImpression(baseAd: AdMobRewardedVideoAd, info: AdValue) {
        val mediationAdInfo = createMediationAdInfo(baseAd, baseAd.rewardedAd?.responseInfo)
        // AdMob reports revenue in micros, so a valueMicros of 1_500_000 is forwarded as 1.5 in
        // the reported currency.
        baseAd.onAdImpressionRegistered(mediationAdInfo, info.currencyCode, info.valueMicros / 1_000_000.0)
    }

    private fun reportReward(baseAd: AdMobRewardedVideoAd, rewardItem: RewardItem) {
        val info = createMediationAdInfo(baseAd, baseAd.rewardedAd?.responseInfo)
        baseAd.onAdRewarded(info, Reward(rewardItem.type, rewardItem.amount.toDouble()))
    }

    private suspend fun loadPreloadedAd() {
        // If nothing is preloaded yet, a deferred is registered with the manager and awaited up to
        // the configured timeout; a timeout gives null, which is not equal to true and so counts
        // as unavailable.
        var isAdAvailable = RewardedAdPreloader.isAdAvailable(adUnitId)
        if (!isAdAvailable) {
            val deferred = CompletableDeferred<Boolean>()
            adMobManager.waitForPreload(adUnitId, deferred)

            val timeout = Configs.getPreloadTimeout(adUnitId)
            isAdAvailable = withTimeoutOrNull(timeout) { deferred.await() } == true
        }

        if (isAdAvailable) {
            // A null poll result skips this branch and ends in the load failure below.
            val adResponse = RewardedAdPreloader.pollAd(adUnitId)
            if (adResponse != null) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "RewardedVideo - Loading - AdMob - Ad retrieved from preloaded poll.",
                )
                rewardedAd = adResponse
                val info = createMediationAdInfo(this, adResponse.responseInfo)
                onAdLoaded(info)
                return
            }
        }

        val info = MediationAdInfo(this)
        onAdLoadFailed(info, "RewardedVideo - Loading - No Ad available in AdMob preloaded poll.")
    }

    override suspend fun mediationDestroyAd() {
        withContext(Dispatchers.Main) {
            // Callbacks are detached on the main thread so the discarded ad no longer reports into
            // this object.
            rewardedAd?.let { ad ->
                ad.onPaidEventListener = null
                ad.fullScreenContentCallback = null
                ad.onAdMetadataChangedListener = null
            }

            rewardedAd = null
        }
    }

    override suspend fun mediationLoadAd(context: Context, parameters: AAdLoadParameters) {
        // Clearing first keeps isMediationAdReady false during the load, so a failed load never
        // leaves an earlier ad looking ready.
        rewardedAd = null

        // Without preloading for this format and unit, the ad is requested directly on the main
        // thread; otherwise loadPreloadedAd reports success or failure itself.
        if (!adMobManager.isPreloadEnabled(adFormat, adUnitId)) {
            withContext(Dispatchers.Main) {
                LoadRewardedAdCoroutine.loadRewardedAd(this@AdMobRewardedVideoAd, context)
            }

            return
        }

        loadPreloadedAd()
    }

    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        withContext(Dispatchers.Main) {
            ShowRewardedAdCoroutine.showRewardedAd(this@AdMobRewardedVideoAd, parameters, activity)
        }
    }
}
