/*
 * Stand-in for AppLovin MAX's MaxRewardedAd: one instance per ad unit id until destroyed; the
 * user's close rewards (MaxTestControl.reward) before hidden (behaviour in MaxFullscreenAd).
 */
package com.applovin.mediation.ads

import android.app.Activity
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.MaxTestControl

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId) {
    fun setListener(listener: MaxRewardedAdListener?) {
        adListener = listener
    }

    /**
     * The placement is dropped here, unlike MAX, which attaches it to the shown ad.
     */
    fun showAd(placement: String?, customData: String?, activity: Activity) = show(customData)

    override fun close() {
        shownAd?.let { (adListener as? MaxRewardedAdListener)?.onUserRewarded(it, MaxTestControl.reward) }
        super.close()
    }

    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        fun getInstance(adUnitId: String): MaxRewardedAd {
            instances[adUnitId]?.takeUnless { it.isDestroyed }?.let { return it }
            return MaxRewardedAd(adUnitId).also { instances[adUnitId] = it }
        }
    }
}
