/*
 * Stand-in for the AdSurge SDK's ad base class (AdSurgeAd), the listener calls that every ad format
 * shares and its error (AdSurgeAdError). A load answers on the main thread with the ad, or with the
 * failure a test marked for the ad unit id with AdSurgeAd.failLoads. An ad is shown once: the show
 * plays its impression; click() and close() play the user's click and closing of the shown ad.
 */
package com.adsurge.adn.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

open class AdSurgeAd(protected val context: Context, val adUnitId: String) {
    internal var listener: AdSurgeAdListener? = null
    private var adConfig: AdConfig? = null
    private var loaded = false
    protected var shown = false
        private set

    /** A loaded ad that has not been shown yet. */
    val isValid: Boolean
        get() = loaded && !shown

    internal fun requestAd(adConfig: AdConfig) {
        this.adConfig = adConfig
        Handler(Looper.getMainLooper()).post {
            val error = loadErrors[adUnitId]
            if (error != null) {
                listener?.onAdFailed(error)
            } else {
                loaded = true
                onLoaded()
                listener?.onAdLoaded(this)
            }
        }
    }

    /** Fills what a format's ad carries, before the listener hears of the load. */
    protected open fun onLoaded() {}

    /** Plays the impression of a valid ad; for any other ad returns the show failure. */
    internal fun playShow(): AdSurgeAdError? {
        if (!isValid) return AdSurgeAdError(AD_NOT_READY, "Ad is not loaded or was already shown")
        shown = true
        shownAd = this
        listener?.onAdImpression(this)
        return null
    }

    fun click() {
        if (shown) listener?.onAdClicked(this)
    }

    fun close() {
        if (shown) listener?.onAdDismissed(this)
    }

    override fun toString(): String = "AdSurgeAd(adUnitId=$adUnitId, testMode=${adConfig?.isTestMode})"

    companion object {
        private const val AD_NOT_READY = 3
        private val loadErrors = mutableMapOf<String, AdSurgeAdError>()

        /** The ad that made the last impression, to click or close it. */
        @JvmStatic
        var shownAd: AdSurgeAd? = null
            private set

        /** Test control: later loads for adUnitId fail with error (null: they answer with an ad again). */
        @JvmStatic
        fun failLoads(adUnitId: String, error: AdSurgeAdError?) {
            if (error == null) loadErrors.remove(adUnitId) else loadErrors[adUnitId] = error
        }
    }
}

interface AdSurgeAdListener {
    fun onAdLoaded(ad: AdSurgeAd)

    fun onAdFailed(error: AdSurgeAdError)

    fun onAdImpression(ad: AdSurgeAd)

    fun onAdClicked(ad: AdSurgeAd)

    fun onAdDismissed(ad: AdSurgeAd)
}

class AdSurgeAdError(val errorCode: Int, val errorMsg: String) {
    override fun toString(): String = "AdSurgeAdError(code=$errorCode, message=$errorMsg)"
}
