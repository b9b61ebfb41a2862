/*
 * Part of the Google Mobile Ads stand-in shared by InterstitialAdPreloader and RewardedAdPreloader
 * (no counterpart in the real SDK). start keeps up to bufferSize loaded ads of an ad unit, each
 * reported by onAdPreloaded (or onAdFailedToPreload for a failing unit); pollAd hands out the
 * oldest, reports onAdsExhausted when that empties the buffer, and loads again to refill it.
 * isAdAvailable also tries again to fill a buffer that earlier loads failed to fill.
 */
package com.google.android.gms.ads.preload

import com.google.android.gms.ads.MobileAdsControl
import com.google.android.gms.ads.ResponseInfo

abstract class AdPreloader<T : Any> internal constructor(private val create: (String, ResponseInfo) -> T) {
    private class Buffer<T>(val configuration: PreloadConfiguration, val callback: PreloadCallbackV2) {
        val ads = ArrayDeque<T>()
        var loading = 0
    }

    private val buffers = mutableMapOf<String, Buffer<T>>()

    @Synchronized
    fun start(adUnitId: String, configuration: PreloadConfiguration, callback: PreloadCallbackV2) {
        buffers[adUnitId] = Buffer(configuration, callback)
        fill(adUnitId)
    }

    @Synchronized
    fun isAdAvailable(adUnitId: String): Boolean {
        fill(adUnitId)
        return buffers[adUnitId]?.ads?.isNotEmpty() == true
    }

    @Synchronized
    fun pollAd(adUnitId: String): T? {
        val buffer = buffers[adUnitId] ?: return null
        val ad = buffer.ads.removeFirstOrNull() ?: return null
        if (buffer.ads.isEmpty()) MobileAdsControl.post { buffer.callback.onAdsExhausted(adUnitId) }
        fill(adUnitId)
        return ad
    }

    private fun fill(adUnitId: String) {
        val buffer = buffers[adUnitId] ?: return
        while (buffer.ads.size + buffer.loading < buffer.configuration.bufferSize) {
            buffer.loading++
            MobileAdsControl.load(adUnitId, buffer.configuration.adRequest, { info ->
                synchronized(this) {
                    buffer.loading--
                    buffer.ads.addLast(create(adUnitId, info))
                }
                buffer.callback.onAdPreloaded(adUnitId, info)
            }, { error ->
                synchronized(this) { buffer.loading-- }
                buffer.callback.onAdFailedToPreload(adUnitId, error)
            })
        }
    }
}
