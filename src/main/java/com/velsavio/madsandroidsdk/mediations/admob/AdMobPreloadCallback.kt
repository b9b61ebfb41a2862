/*
 * Receives AdMob preload events for one ad format and releases whoever is waiting on that ad unit.
 * Each event removes the ad unit's deferred from the manager's shared map before completing it, so
 * each waiter is completed at most once. An event with no waiter only logs. Only a successful
 * preload completes with true, and that lets loadPreloadedAd poll the preloader.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CompletableDeferred

class AdMobPreloadCallback(private val adFormat: AdFormat) : PreloadCallbackV2() {
    override fun onAdFailedToPreload(adUnitId: String, adError: AdError) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - AdMob - $adFormat preloading failed for adUnitID: $adUnitId ❌"
        )

        // Complete the pending load request for this adUnitId
        val storedRequest = AdMobMediationManager.preloadPendingLoadRequests.remove(adUnitId)
        // Completing with false ends the loader's wait at once, and it reports a load failure
        // without waiting for the timeout.
        storedRequest?.complete(false)
    }

    override fun onAdPreloaded(adUnitId: String, responseInfo: ResponseInfo?) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - AdMob - $adFormat - Ad Preloaded for adUnitID: $adUnitId ✅"
        )

        // Complete the pending load request for this adUnitId
        val storedRequest = AdMobMediationManager.preloadPendingLoadRequests.remove(adUnitId)
        storedRequest?.complete(true)
    }

    override fun onAdsExhausted(adUnitId: String) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - AdMob - $adFormat - Preloading exhausted for adUnitID: $adUnitId ⚠️"
        )

        // Complete the pending load request for this adUnitId
        val storedRequest = AdMobMediationManager.preloadPendingLoadRequests.remove(adUnitId)
        // Exhaustion is treated like a failure, so a waiting loader gives up instead of polling.
        storedRequest?.complete(false)
    }
}
