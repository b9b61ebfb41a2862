/*
 * Stand-in for the AdSurge SDK's interstitial (InterstitialAd) and its InterstitialAdListener.
 */
package com.adsurge.adn.ads.interstitial

import android.content.Context
import com.adsurge.adn.ads.AdConfig
import com.adsurge.adn.ads.AdSurgeAd
import com.adsurge.adn.ads.AdSurgeAdError
import com.adsurge.adn.ads.AdSurgeAdListener

class InterstitialAd(context: Context, adUnitId: String) : AdSurgeAd(context, adUnitId) {
    fun loadAd(adConfig: AdConfig, listener: InterstitialAdListener) {
        this.listener = listener
        requestAd(adConfig)
    }

    fun showAd() {
        playShow()?.let { (listener as? InterstitialAdListener)?.onAdShowFailed(this, it) }
    }
}

interface InterstitialAdListener : AdSurgeAdListener {
    fun onAdShowFailed(ad: AdSurgeAd, error: AdSurgeAdError)
}
