/*
 * Test control of the AppLovin MAX stand-in (no part of the real SDK): sets what a load of an ad
 * unit answers (an ad with a network name, placement and revenue, or an error) and the reward;
 * plays the user's click and close; keeps the ad or ad view that last loaded each ad unit id, so
 * that its extra parameters can be read (MaxTestAd).
 */
package com.applovin.mediation

import android.os.Handler
import android.os.Looper

object MaxTestControl {
    private val ads = HashMap<String, MaxAd>()
    private val loadErrors = HashMap<String, Pair<String, Int>>()

    /** The ad or ad view that last loaded each ad unit id. */
    val loaded = HashMap<String, MaxTestAd>()
    /** The full-screen ad on screen, until it is closed. */
    var showing: MaxTestAd? = null
        internal set
    var reward = MaxReward("", 0.0)

    /** What the loads of this ad unit answer with (else network "AppLovin", placement = ad unit id, revenue 0). */
    @Synchronized
    fun setAd(adUnitId: String, networkName: String, placement: String, revenue: Double) {
        ads[adUnitId] = MaxAd(networkName, placement, revenue)
    }

    /** The next [times] loads of this ad unit fail with [message] (times 0 ends the failures). */
    @Synchronized
    fun failLoad(adUnitId: String, message: String = "No fill", times: Int = Int.MAX_VALUE) {
        if (times > 0) loadErrors[adUnitId] = message to times else loadErrors.remove(adUnitId)
    }

    /** Plays the user's close of the full-screen ad on screen (rewarded ads reward first). */
    fun close() = post { showing?.close() }

    /** Plays the user's click on the ad or ad view that last loaded this ad unit. */
    fun click(adUnitId: String) = post { loaded[adUnitId]?.click() }

    @Synchronized
    fun reset() {
        ads.clear(); loadErrors.clear(); loaded.clear()
        showing = null
        reward = MaxReward("", 0.0)
    }

    @Synchronized
    internal fun adFor(adUnitId: String) = ads[adUnitId] ?: MaxAd("AppLovin", adUnitId, 0.0)

    internal fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

    /** Answers a load on the main thread with the ad unit's ad, or its error while one is marked. */
    @Synchronized
    internal fun load(ad: MaxTestAd, onLoaded: (MaxAd) -> Unit, onFailed: (MaxError) -> Unit) {
        loaded[ad.adUnitId] = ad
        val error = loadErrors[ad.adUnitId]
        if (error != null) {
            if (error.second > 1) loadErrors[ad.adUnitId] = error.first to error.second - 1 else loadErrors.remove(ad.adUnitId)
            post { onFailed(MaxError(error.first)) }
        } else {
            val answer = adFor(ad.adUnitId)
            post { onLoaded(answer) }
        }
    }
}

/** What the stand-in's ads and ad views share: their extra parameters as set, click and close. */
interface MaxTestAd {
    val adUnitId: String
    val extraParameters: MutableMap<String, String?>
    val localExtraParameters: MutableMap<String, Any?>

    fun setExtraParameter(key: String, value: String?) {
        extraParameters[key] = value
    }

    fun setLocalExtraParameter(key: String, value: Any?) {
        localExtraParameters[key] = value
    }

    fun click()
    fun close() {}
}
