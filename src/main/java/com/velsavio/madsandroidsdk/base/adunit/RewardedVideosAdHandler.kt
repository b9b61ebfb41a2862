/*
 * Handles the rewarded video format on top of AAdHandler. It creates rewarded units through the
 * mediation manager, passing itself as their listener, so each unit's reward event arrives in
 * onAdRewarded. The reward is then sent through sendCallback to adEventListener, but only when
 * that listener implements the rewarded video listener interface.
 */
package com.velsavio.madsandroidsdk.base.adunit

import com.velsavio.madsandroidsdk.base.AMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.AAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IRewardedVideoAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

internal object RewardedVideosAdHandler : AAdHandler(), IRewardedVideoAdHandler, IMediationAdRewardedVideoEventListener {
    override val adFormat: AdFormat
        get() = super<IRewardedVideoAdHandler>.adFormat

    override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) {
        sendCallback { notifyAdRewarded(adInfo, reward, entryPointId) }
    }

    override fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): AMediationAdRewardedVideo =
        mediationManager.getRewardedVideoAd(adUnitId, this) as AMediationAdRewardedVideo

    /**
     * The reward is dropped when adEventListener is null or lacks the rewarded video interface.
     */
    private fun notifyAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) {
        (adEventListener as? IMediationAdRewardedVideoEventListener)?.onAdRewarded(adInfo, reward, entryPointId)
    }
}
