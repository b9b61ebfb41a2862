/*
 * Detaches the listeners from mediationAd's rewarded ad and drops the reference, so later shows
 * find no ad.
 */
package com.velsavio.madsandroidsdk.mediations.admob

internal object ReleaseRewardedAdCoroutine {
    // Returns null when no rewarded ad was held.
    suspend fun releaseRewardedAd(mediationAd: AdMobRewardedVideoAd): Unit? {
        val ad = mediationAd.rewardedAd ?: return null
        // Callbacks are detached before the reference is cleared.
        ad.setServerSideVerificationOptions(null)
        ad.fullScreenContentCallback = null
        ad.onPaidEventListener = null
        mediationAd.rewardedAd = null
        return Unit
    }
}
