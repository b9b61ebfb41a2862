/*
 * Handles the AdMob rewarded load result. On success, it stores the ad on mediationAd, where the
 * show and release steps read it, then reports load info. On failure, it clears any stored ad and
 * reports the described error with info built from the error's response.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.velsavio.madsandroidsdk.base.MediationAdInfo

internal class RewardedLoadCallback(
    private val mediationAd: AdMobRewardedVideoAd
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedAd) {
        // The ad is stored before onAdLoaded runs, so code reacting to the load finds it set.
        mediationAd.rewardedAd = ad
        mediationAd.onAdLoaded(
            ad.responseInfo?.let { responseInfo ->
                val mediationAdapterClassName =
                    responseInfo.mediationAdapterClassName
                        .let { adapter ->
                            if (!adapter.isNullOrEmpty() && adapter.startsWith(
                                    "amazon",
                                    ignoreCase = true
                                )
                            ) adapter.replace("admob", "") else adapter
                        }
                MediationAdInfo(
                    mediationAd,
                    mediationAdapterClassName,
                    responseInfo.loadedAdapterResponseInfo?.adSourceId
                )
            } ?: MediationAdInfo(mediationAd)
        )
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // After a failure, a later show reports "not ready" instead of showing a previous ad.
        mediationAd.rewardedAd = null
        mediationAd.onAdLoadFailed(
            adInfo = createMediationAdInfo(
                baseAd = mediationAd,
                info = adError.responseInfo
            ),
            error = describeError(adError)
        )
    }
}
