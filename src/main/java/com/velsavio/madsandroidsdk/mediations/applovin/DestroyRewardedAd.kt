/*
 * Releases the rewarded ad that an AppLovinMaxRewardedVideo holds and leaves its rewardedAd null.
 * It does nothing while that field is null.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

/**
 * Listeners are detached before destroy(). A second call does nothing because the field is
 * cleared.
 */
internal suspend fun destroyRewardedAd(rewardedVideo: AppLovinMaxRewardedVideo) {
    rewardedVideo.rewardedAd?.apply {
        setListener(null)
        setRevenueListener(null)
        destroy()
        // The field is cleared last, inside apply, so destroy() has already run on the ad that
        // apply captured.
        rewardedVideo.rewardedAd = null
    }
}
