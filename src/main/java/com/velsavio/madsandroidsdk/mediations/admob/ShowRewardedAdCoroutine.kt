/*
 * Shows the held rewarded ad. If no ad is held, it reports a show failure and stops. Otherwise it
 * attaches server-side verification options, the full-screen callback and the paid-event listener
 * taken from mediationAd. It then shows the ad with the reward listener.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.velsavio.madsandroidsdk.parameters.AdShowParameters

internal object ShowRewardedAdCoroutine {

    suspend fun showRewardedAd(
        mediationAd: AdMobRewardedVideoAd,
        parameters: AdShowParameters,
        activity: Activity
    ) {
        val ad = mediationAd.rewardedAd
        if (ad == null) {
            // The failure carries the last loaded ad info, not info from the missing ad.
            mediationAd.onAdShowFailed(
                mediationAd.currentLoadedAdInfo,
                " The ad is not ready to be displayed"
            )
            return
        }
        // Only the first value of the reward token map is sent; with no token or no values, the
        // custom data is empty.
        val customData = parameters.rewardToken?.values?.firstOrNull() ?: ""
        val options = ServerSideVerificationOptions.Builder()
            .setUserId(AdMobMediationManager.currentUserId)
            .setCustomData(customData)
            .build()
        // The options and listeners are set just before show, so this display reports through
        // them.
        ad.setServerSideVerificationOptions(options)
        ad.fullScreenContentCallback = mediationAd.adFullScreenCallback
        ad.onPaidEventListener = mediationAd.paidEventListener
        ad.show(activity, mediationAd.userEarnedRewardListener)
    }
}
