/*
 * Stand-in for Google Mobile Ads' RewardedAd (and its OnAdMetadataChangedListener): load answers
 * its RewardedAdLoadCallback on the main thread (a no-fill LoadAdError for units in
 * MobileAdsControl.failingAdUnitIds); show plays the full-screen events (see FullScreenAd), then
 * gives the unit's reward (MobileAdsControl.rewardItems) to the OnUserEarnedRewardListener.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAdsControl
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo

class RewardedAd internal constructor(adUnitId: String, responseInfo: ResponseInfo) :
    FullScreenAd(adUnitId, responseInfo) {

    /**
     * Stored but never called in this stub, while the SDK calls it when the ad's metadata changes.
     */
    var onAdMetadataChangedListener: OnAdMetadataChangedListener? = null

    /** The server-side verification options set last (user id, custom data). */
    var verificationOptions: ServerSideVerificationOptions? = null
        private set

    fun setServerSideVerificationOptions(options: ServerSideVerificationOptions?) {
        verificationOptions = options
    }

    /**
     * The activity goes unused here, while the SDK shows the ad over it.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = play {
        listener.onUserEarnedReward(MobileAdsControl.rewardItems[adUnitId] ?: RewardItem(1, "Reward"))
    }

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) =
            MobileAdsControl.load(adUnitId, adRequest,
                { loadCallback.onAdLoaded(RewardedAd(adUnitId, it)) }, loadCallback::onAdFailedToLoad)
    }
}

fun interface OnAdMetadataChangedListener {
    fun onAdMetadataChanged()
}
