/*
 * Test control of the Google Mobile Ads stand-in (no counterpart in the real SDK): the one place
 * where a test marks ad units to fail, sets the revenue and reward a unit answers with, reads the
 * requests sent and the full-screen ad on screen, and checks the ad inspector.
 * Loads of every ad kind answer here, on the main thread.
 */
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.rewarded.RewardItem

object MobileAdsControl {
    internal const val ERROR_DOMAIN = "com.google.android.gms.ads"

    /** Ad unit ids whose loads and preloads answer with a no-fill LoadAdError. */
    val failingAdUnitIds: MutableSet<String> = mutableSetOf()

    /** Revenue in micros (USD) that each impression of an ad unit pays; 0 when unset. */
    val revenueMicros: MutableMap<String, Long> = mutableMapOf()

    /** Reward a rewarded ad unit gives; RewardItem(1, "Reward") when unset. */
    val rewardItems: MutableMap<String, RewardItem> = mutableMapOf()

    /** The last request each ad unit was loaded (or preloaded) with. */
    val requests: MutableMap<String, AdRequest> = mutableMapOf()

    /** How many loads (and preloads) each ad unit was asked for. */
    val loadCounts: MutableMap<String, Int> = mutableMapOf()

    /** The full-screen ad on screen, until the test plays the user's close with close(). */
    var shownAd: FullScreenAd? = null
        internal set

    /** How many times the ad inspector opened. */
    var adInspectorOpenCount = 0
        internal set

    private var loadCount = 0

    internal fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    internal fun adValue(adUnitId: String) = AdValue("USD", revenueMicros[adUnitId] ?: 0L)

    /** Records the request and answers on the main thread with a response or a no-fill error. */
    @Synchronized
    internal fun load(
        adUnitId: String,
        request: AdRequest,
        onLoaded: (ResponseInfo) -> Unit,
        onFailed: (LoadAdError) -> Unit
    ) {
        requests[adUnitId] = request
        loadCounts[adUnitId] = (loadCounts[adUnitId] ?: 0) + 1
        val adSourceId = "$adUnitId/${++loadCount}"
        post {
            if (adUnitId in failingAdUnitIds) {
                onFailed(LoadAdError(3, "No fill.", ERROR_DOMAIN, null, ResponseInfo(null, null)))
            } else {
                onLoaded(ResponseInfo(AdMobAdapter::class.java.name, AdapterResponseInfo(adSourceId)))
            }
        }
    }
}
