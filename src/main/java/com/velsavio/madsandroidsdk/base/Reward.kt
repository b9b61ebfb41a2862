package com.velsavio.madsandroidsdk.base

/**
 * Class used to store reward information,
 * currently used in the AMediationAdRewardedVideo,
 * it has the reward values sent from mediation to be passed to mAds IMediationAdRewardedVideoEventListener.onAdRewarded()
*/
class Reward(
    val product: String,
    val amount: Double
)
