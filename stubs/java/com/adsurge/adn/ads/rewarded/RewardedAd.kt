/*
 * Stand-in for the AdSurge SDK's rewarded ad (RewardedAd), its RewardedAdListener and RewardItem.
 * The stand-in's video is watched at once: a show plays the impression, then the reward.
 */
package com.adsurge.adn.ads.rewarded

import android.content.Context
import com.adsurge.adn.ads.AdConfig
import com.adsurge.adn.ads.AdSurgeAd
import com.adsurge.adn.ads.AdSurgeAdError
import com.adsurge.adn.ads.AdSurgeAdListener

class RewardedAd(context: Context, adUnitId: String) : AdSurgeAd(context, adUnitId) {
    fun loadAd(adConfig: AdConfig, listener: RewardedAdListener) {
        this.listener = listener
        requestAd(adConfig)
    }

    fun showAd() {
        val rewardedAdListener = listener as? RewardedAdListener
        val error = playShow()
        if (error != null) {
            rewardedAdListener?.onAdShowFailed(this, error)
        } else {
            rewardedAdListener?.onUserEarnedReward(this, RewardItem("reward", 1))
        }
    }
}

interface RewardedAdListener : AdSurgeAdListener {
    fun onAdShowFailed(ad: AdSurgeAd, error: AdSurgeAdError)

    fun onUserEarnedReward(ad: AdSurgeAd, rewardItem: RewardItem)
}

class RewardItem(val type: String, val amount: Int)
