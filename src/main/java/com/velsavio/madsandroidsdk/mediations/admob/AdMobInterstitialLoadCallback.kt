/*
 * Receives AdMob interstitial load results, stores or clears the loaded ad on the wrapper, and
 * reports success or failure with mediation info built from the response.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.velsavio.madsandroidsdk.base.MediationAdInfo

class AdMobInterstitialLoadCallback(
    private val baseAd: AdMobInterstitialAd
) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Any earlier ad is dropped, so after a failure the wrapper holds none.
        baseAd.interstitialAd = null

        // Failure info comes from the error's own response, because no ad exists to read from.
        val adInfo = createMediationAdInfo(baseAd, adError.responseInfo)

        baseAd.onAdLoadFailed(adInfo, describeError(adError))
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        // Stored before onAdLoaded runs, so that handler and the later full-screen callbacks can
        // read interstitialAd.
        baseAd.interstitialAd = ad

        val adInfo = ad.responseInfo?.let { responseInfo ->
            val network = responseInfo.mediationAdapterClassName
            val mediationNetwork = if (!network.isNullOrEmpty() && network.startsWith("amazon", true)) {
                // Strip "admob" from Amazon adapter names
                network.replace("admob", "")
            } else {
                network
            }
            val adapterResponseInfo = responseInfo.loadedAdapterResponseInfo
            val mediationAdId = adapterResponseInfo?.adSourceId

            MediationAdInfo(baseAd, mediationNetwork, mediationAdId)
        } ?: MediationAdInfo(baseAd)

        baseAd.onAdLoaded(adInfo)
    }

}
