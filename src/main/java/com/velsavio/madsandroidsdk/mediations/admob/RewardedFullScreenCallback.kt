/*
 * Relays AdMob full-screen events for a rewarded ad to the owning AdMobRewardedVideoAd. The events
 * are shown, failed to show, clicked and dismissed. Each handler reads mediationAd.rewardedAd when
 * its event fires. The shown, clicked and dismissed handlers build MediationAdInfo inline with the
 * same adapter-name rule. If the ad or its response info is gone, those three handlers fall back
 * to info that holds only the ad. The failure handler instead delegates to createMediationAdInfo
 * and describeError.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.velsavio.madsandroidsdk.base.MediationAdInfo

internal class RewardedFullScreenCallback(
    private val mediationAd: AdMobRewardedVideoAd,
) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        // For an adapter name starting with "amazon" in any case, every lowercase "admob" is
        // removed; for example, "AmazonadmobAdapter" becomes "AmazonAdapter". Null, empty and
        // other names pass through unchanged.
        val info = mediationAd.rewardedAd?.responseInfo?.let { responseInfo ->
            val mediationAdapterClassName =
                responseInfo.mediationAdapterClassName
                    .let { adapter ->
                        if (!adapter.isNullOrEmpty() && adapter.startsWith("amazon", ignoreCase = true)) adapter.replace(
                            "admob",
                            ""
                        ) else adapter
                    }
            // The adapter name and ad source id come from the response info.
            MediationAdInfo(
                mediationAd,
                mediationAdapterClassName,
                responseInfo.loadedAdapterResponseInfo?.adSourceId
            )
        } ?: MediationAdInfo(mediationAd)
        mediationAd.onAdShown(info)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // This can be null if the ad was released; null response info is then passed on.
        val ad = mediationAd.rewardedAd
        mediationAd.onAdShowFailed(
            adInfo = createMediationAdInfo(
                baseAd = mediationAd,
                info = ad?.responseInfo
            ),
            error = describeError(adError)
        )
    }

    override fun onAdClicked() {
        // Uses the same adapter-name rule as onAdShowedFullScreenContent.
        val info = mediationAd.rewardedAd?.responseInfo?.let { responseInfo ->
            val mediationAdapterClassName =
                responseInfo.mediationAdapterClassName
                    .let { adapter ->
                        if (!adapter.isNullOrEmpty() && adapter.startsWith("amazon", ignoreCase = true)) adapter.replace(
                            "admob",
                            ""
                        ) else adapter
                    }
            MediationAdInfo(
                mediationAd,
                mediationAdapterClassName,
                responseInfo.loadedAdapterResponseInfo?.adSourceId
            )
        } ?: MediationAdInfo(mediationAd)
        mediationAd.onAdClicked(info)
    }

    override fun onAdDismissedFullScreenContent() {
        // Uses the same adapter-name rule and fallback as the other event handlers.
        val info = mediationAd.rewardedAd?.responseInfo?.let { responseInfo ->
            val mediationAdapterClassName =
                responseInfo.mediationAdapterClassName
                    .let { adapter ->
                        if (!adapter.isNullOrEmpty() && adapter.startsWith("amazon", ignoreCase = true)) adapter.replace(
                            "admob",
                            ""
                        ) else adapter
                    }
            MediationAdInfo(
                mediationAd,
                mediationAdapterClassName,
                responseInfo.loadedAdapterResponseInfo?.adSourceId
            )
        } ?: MediationAdInfo(mediationAd)
        mediationAd.onAdDismissed(info)
    }
}
