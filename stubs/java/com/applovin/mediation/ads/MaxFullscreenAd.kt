/*
 * Stand-in for AppLovin MAX's full-screen ads: what MaxInterstitialAd and MaxRewardedAd share.
 * A load answers on the main thread (MaxTestControl); a show plays displayed and revenue paid, and
 * the user's close (MaxTestControl.close) plays hidden.
 */
package com.applovin.mediation.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxTestAd
import com.applovin.mediation.MaxTestControl

abstract class MaxFullscreenAd internal constructor(override val adUnitId: String) : MaxTestAd {
    override val extraParameters = HashMap<String, String?>()
    override val localExtraParameters = HashMap<String, Any?>()
    protected var adListener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loadedAd: MaxAd? = null
    /** The ad on screen, until closed. */
    protected var shownAd: MaxAd? = null
    /** Custom data of the last show. */
    var showCustomData: String? = null
        private set
    var isDestroyed = false
        private set

    val isReady: Boolean
        get() = loadedAd != null

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() = MaxTestControl.load(this, { loadedAd = it; adListener?.onAdLoaded(it) }) { adListener?.onAdLoadFailed(adUnitId, it) }

    fun destroy() {
        isDestroyed = true
        loadedAd = null
    }

    protected fun show(customData: String?) {
        showCustomData = customData
        val ad = loadedAd ?: MaxTestControl.adFor(adUnitId)
        val notReady = loadedAd == null
        loadedAd = null
        MaxTestControl.post {
            if (notReady) {
                adListener?.onAdDisplayFailed(ad, MaxError("The ad is not ready"))
            } else {
                shownAd = ad
                MaxTestControl.showing = this
                adListener?.onAdDisplayed(ad)
                revenueListener?.onAdRevenuePaid(ad)
            }
        }
    }

    override fun click() {
        shownAd?.let { adListener?.onAdClicked(it) }
    }

    override fun close() {
        val ad = shownAd ?: return
        shownAd = null
        if (MaxTestControl.showing === this) MaxTestControl.showing = null
        adListener?.onAdHidden(ad)
    }
}
