/*
 * Stand-in for the AdSurge SDK's banner (AdView, a view) and its BannerAdListener. The banner makes
 * its impression when it first reaches a window; a click on the view plays the click.
 */
package com.adsurge.adn.ads.banner

import android.content.Context
import android.widget.FrameLayout
import com.adsurge.adn.ads.AdConfig
import com.adsurge.adn.ads.AdSurgeAd
import com.adsurge.adn.ads.AdSurgeAdListener

class AdView(context: Context, adUnitId: String) : FrameLayout(context) {
    private val ad = AdSurgeAd(context, adUnitId)

    init {
        setOnClickListener { ad.click() }
    }

    fun setListener(listener: BannerAdListener) {
        ad.listener = listener
    }

    fun loadAd(adConfig: AdConfig) {
        ad.requestAd(adConfig)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad.playShow()
    }
}

interface BannerAdListener : AdSurgeAdListener
