package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * Abstract class that stores information about the generic mediation ad unit and is extended by the mediation
 */
abstract class AMediationAdRewardedVideo : ABaseMediationAd, IMediationAdRewardedVideo {
    /**
     * This is the same object passed to the base constructor, kept with its rewarded type so
     * onAdRewarded needs no cast.
     */
    val rvEventListener: IMediationAdRewardedVideoEventListener

    /**
     * Constructor for the AMediationAdRewardedVideo
     * @param adUnitId The mAds defined ad unit id
     * @param rvAdEventListener The rv ad event listener
     */
    constructor(
        adUnitId: String,
        rvAdEventListener: IMediationAdRewardedVideoEventListener
    ) : super(adUnitId, rvAdEventListener) {
        rvEventListener = rvAdEventListener
    }

    /**
     * Both the base class and IMediationAdRewardedVideo supply adFormat, so the interface's
     * implementation is chosen explicitly.
     */
    override val adFormat: AdFormat
        get() = super<IMediationAdRewardedVideo>.adFormat

    /**
     * This method is invoked when the user has received a reward for an ad with this unit
     * @param adInfo The ad information
     * @param reward The reward
     */
    @Synchronized
    fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward) {
        // The reward is logged before the listener is told. The log and the callback both read
        // currentEntryPointId inside this synchronized method.
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADREWARDED,
            adFormat.name,
            adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.requestId,
            adInfo.networkName,
            reward.product,
            reward.amount.toString(),
            currentEntryPointId
        )
        rvEventListener.onAdRewarded(adInfo, reward, currentEntryPointId)
    }
}
