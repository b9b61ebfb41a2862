/*
 * Forwards MAX rewarded-ad callbacks to an AppLovinMaxRewardedVideo. Each callback that has a
 * MaxAd builds a MediationAdInfo from its network name, placement and revenue, then calls the
 * matching wrapper method. A load failure has no MaxAd, so only the bare wrapper info is sent,
 * along with the error message. Clicks also build an AmsReport and upload it in the background.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import kotlinx.coroutines.launch

internal class AppLovinRewardedListener(
    val rewardedAd: AppLovinMaxRewardedVideo,
    private val adUnitId: String,
) : MaxRewardedAdListener {
    override fun onAdClicked(ad: MaxAd) {
        rewardedAd.onAdClicked(
            MediationAdInfo(
            rewardedAd,
            ad.networkName,
            ad.networkPlacement,
            ad.revenue
        )
        )
        val event = AmsReport(
            AdEventType.Click,
            rewardedAd.requestId,
            System.currentTimeMillis(),
            rewardedAd.adFormat,
            adUnitId
        )
        // The click report takes its network name, placement and revenue from currentLoadedAdInfo,
        // not from the clicked MaxAd passed to this callback.
        val adInfo = rewardedAd.currentLoadedAdInfo
        event.adnName = adInfo.networkName
        event.placementId = adInfo.networkPlacement
        event.revenue = adInfo.revenue
        // Launched on AppLovinUtils.scope so the click callback returns without waiting for the
        // upload.
        AppLovinUtils.scope.launch {
            uploadReport(event)
        }
    }

    /**
     * Only the MaxError message is passed on as the failure detail, and no report is uploaded for
     * display failures.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        rewardedAd.onAdShowFailed(
            MediationAdInfo(
            rewardedAd,
            ad.networkName,
            ad.networkPlacement,
            ad.revenue
        ),
            error.message
        )
    }

    override fun onAdDisplayed(ad: MaxAd) {
        rewardedAd.onAdShown(
            MediationAdInfo(
            rewardedAd,
            ad.networkName,
            ad.networkPlacement,
            ad.revenue
        )
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        rewardedAd.onAdDismissed(
            MediationAdInfo(
            rewardedAd,
            ad.networkName,
            ad.networkPlacement,
            ad.revenue
        )
        )
    }

    /**
     * MediationAdInfo(rewardedAd) carries no network fields, because no MaxAd exists when loading
     * fails.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        rewardedAd.onAdLoadFailed(
            MediationAdInfo(rewardedAd),
            error.message
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        rewardedAd.onAdLoaded(
            MediationAdInfo(
            rewardedAd,
            ad.networkName,
            ad.networkPlacement,
            ad.revenue
        )
        )
    }

    /**
     * Label and amount are copied straight into Reward; for example, label "coins" with amount 10
     * gives Reward("coins", 10).
     */
    override fun onUserRewarded(ad: MaxAd, maxReward: MaxReward) {
        rewardedAd.onAdRewarded(
            MediationAdInfo(
            rewardedAd,
            ad.networkName,
            ad.networkPlacement,
            ad.revenue
        ),
            Reward(maxReward.label, maxReward.amount)
        )
    }
}
