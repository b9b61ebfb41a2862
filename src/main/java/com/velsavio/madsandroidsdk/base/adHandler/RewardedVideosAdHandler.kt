/*
 * Singleton handler for rewarded video ads: it fetches the ad of an id from the mediation manager
 * and also acts as that ad's rewarded listener. A reward event from the ad goes through
 * sendCallback and then on to the outer adEventListener.
 */
package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.ABaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IRewardedVideoAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

internal object RewardedVideosAdHandler
    : ABaseAdHandler(),
    IRewardedVideoAdHandler,
    IMediationAdRewardedVideoEventListener {

    // The reward is passed on only when the current adEventListener implements the rewarded
    // interface, and is silently dropped otherwise.
    private fun notifyAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) {
        (adEventListener as? IMediationAdRewardedVideoEventListener)?.onAdRewarded(adInfo, reward, entryPointId)
    }

    override val adFormat: AdFormat
        get() = super<IRewardedVideoAdHandler>.adFormat

    override fun getAdUnitInternal(mediationManager: AMediationManager, adUnitId: String): AMediationAdRewardedVideo {
        return mediationManager.getRewardedVideoAd(adUnitId, this) as AMediationAdRewardedVideo
    }

    // The notification is wrapped in sendCallback rather than called directly, so the reward is
    // delivered in the same way as the base class's other callbacks.
    override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) {
        sendCallback { notifyAdRewarded(adInfo, reward, entryPointId) }
    }

}
