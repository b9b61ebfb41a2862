/*
 * Adds the reward callback to the shared ad events; getRewardedVideoAd requires this listener when
 * building a rewarded video ad.
 */
package com.velsavio.madsandroidsdk.base.listener

import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward

/**
 * Events of a rewarded video, which also rewards the user.
 */
interface IMediationAdRewardedVideoEventListener : IMediationAdEventListener {
    fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String)
}
