/*
 * Stand-in for the AdSurge SDK's native ad (NativeAd), its NativeAdListener, the views an app shows
 * it in (NativeAdView, MediaView) and its assets (Image, MediaContent). A loaded ad carries a
 * headline, body, call to action, icon, an image media content and an AdChoices view; registering
 * its view plays the impression once, and clicks on the clickable views play the click.
 */
package com.adsurge.adn.ads.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.adsurge.adn.ads.AdConfig
import com.adsurge.adn.ads.AdSurgeAd
import com.adsurge.adn.ads.AdSurgeAdError
import com.adsurge.adn.ads.AdSurgeAdListener

class NativeAd(context: Context, adUnitId: String) : AdSurgeAd(context, adUnitId) {
    var headline: String? = null
        private set
    var body: String? = null
        private set
    var callToAction: String? = null
        private set
    var icon: Image? = null
        private set
    var mediaContent: MediaContent? = null
        private set
    var adChoicesView: View? = null
        private set

    fun loadAd(adConfig: AdConfig, listener: NativeAdListener) {
        this.listener = listener
        requestAd(adConfig)
    }

    override fun onLoaded() {
        headline = "AdSurge ad for $adUnitId"
        body = "An ad served by the AdSurge stand-in"
        callToAction = "Install"
        icon = Image("https://cdn.adsurge.example/$adUnitId/icon.png")
        mediaContent = MediaContent(false)
        adChoicesView = View(context)
    }

    fun registerViewForInteraction(view: NativeAdView, clickableViews: List<View>) {
        clickableViews.forEach { it.setOnClickListener { click() } }
        if (!shown) playShow()?.let { (listener as? NativeAdListener)?.onAdShowFailed(this, it) }
    }
}

interface NativeAdListener : AdSurgeAdListener {
    fun onAdShowFailed(ad: AdSurgeAd, error: AdSurgeAdError)
}

class NativeAdView(context: Context) : FrameLayout(context) {
    var headLineView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    var mediaView: MediaView? = null
}

class MediaView(context: Context) : FrameLayout(context)

class Image(val url: String)

class MediaContent(private val video: Boolean) {
    fun hasVideoContent(): Boolean = video
}
