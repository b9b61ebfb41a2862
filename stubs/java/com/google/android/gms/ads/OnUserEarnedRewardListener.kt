/*
 * Stand-in for Google Mobile Ads' OnUserEarnedRewardListener: hears the reward a rewarded ad gives.
 */
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}
