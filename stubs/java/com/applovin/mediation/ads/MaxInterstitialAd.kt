/*
 * Stand-in for AppLovin MAX's MaxInterstitialAd (behaviour in MaxFullscreenAd).
 */
package com.applovin.mediation.ads

import android.app.Activity
import com.applovin.mediation.MaxAdListener

class MaxInterstitialAd(adUnitId: String) : MaxFullscreenAd(adUnitId) {
    fun setListener(listener: MaxAdListener?) {
        adListener = listener
    }

    fun showAd(activity: Activity) = show(null)

    /**
     * The placement is dropped here, unlike MAX, which attaches it.
     */
    fun showAd(placement: String, activity: Activity) = show(null)
}
