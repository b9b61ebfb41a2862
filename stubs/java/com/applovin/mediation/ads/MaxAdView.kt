/*
 * Stand-in for AppLovin MAX's MaxAdView: a FrameLayout on the context of AppLovinSdk.getInstance;
 * a load answers on the main thread (MaxTestControl) with loaded or a load failure, and a loaded ad
 * then plays displayed and revenue paid once the view is shown (attached, it and its parents
 * visible).
 */
package com.applovin.mediation.ads

import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.MaxTestAd
import com.applovin.mediation.MaxTestControl
import com.applovin.sdk.AppLovinSdk

class MaxAdView(
    override val adUnitId: String,
    adFormat: MaxAdFormat,
    configuration: MaxAdViewConfiguration?
) : FrameLayout(checkNotNull(AppLovinSdk.instance) { "AppLovinSdk.getInstance was not called" }.context), MaxTestAd {
    override val extraParameters = HashMap<String, String?>()
    override val localExtraParameters = HashMap<String, Any?>()
    private var adListener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    /** The ad last loaded, until destroyed. */
    var ad: MaxAd? = null
        private set
    private var impressionReported = false
    var isDestroyed = false
        private set

    fun setListener(listener: MaxAdViewAdListener?) {
        adListener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() = MaxTestControl.load(this, {
        ad = it
        impressionReported = false
        adListener?.onAdLoaded(it)
        reportImpression()
    }) { adListener?.onAdLoadFailed(adUnitId, it) }

    // Auto-refresh is not modelled here: both calls do nothing and the view never reloads by
    // itself, while MAX banners refresh on their own until stopAutoRefresh is called.
    fun startAutoRefresh() {
    }

    fun stopAutoRefresh() {
    }

    fun destroy() {
        isDestroyed = true
        ad = null
    }

    override fun click() {
        ad?.let { adListener?.onAdClicked(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        reportImpression()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        reportImpression()
    }

    private fun reportImpression() {
        val ad = ad ?: return
        if (impressionReported || !isShown) return
        impressionReported = true
        adListener?.onAdDisplayed(ad)
        revenueListener?.onAdRevenuePaid(ad)
    }
}
