/*
 * Stand-in for AppLovin MAX's MaxAdView: a FrameLayout on the context of AppLovinSdk.getInstance;
 * a load answers on the main thread (MaxTestControl) with loaded, displayed and revenue paid, or
 * with a load failure.
 */
package com.applovin.mediation.ads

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
    val adFormat: MaxAdFormat,
    val configuration: MaxAdViewConfiguration?
) : FrameLayout(checkNotNull(AppLovinSdk.instance) { "AppLovinSdk.getInstance was not called" }.context), MaxTestAd {
    override val extraParameters = HashMap<String, String?>()
    override val localExtraParameters = HashMap<String, Any?>()
    private var adListener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    /** The ad last loaded, until destroyed. */
    var ad: MaxAd? = null
        private set
    var isAutoRefreshEnabled = true
        private set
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
        adListener?.onAdLoaded(it)
        adListener?.onAdDisplayed(it)
        revenueListener?.onAdRevenuePaid(it)
    }) { adListener?.onAdLoadFailed(adUnitId, it) }

    fun startAutoRefresh() {
        isAutoRefreshEnabled = true
    }

    fun stopAutoRefresh() {
        isAutoRefreshEnabled = false
    }

    fun destroy() {
        isDestroyed = true
        ad = null
    }

    override fun click() {
        ad?.let { adListener?.onAdClicked(it) }
    }
}
