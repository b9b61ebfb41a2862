/*
 * Forwards AdMob full-screen events for an interstitial to the wrapping AdMobInterstitialAd,
 * attaching mediation info read from its current interstitialAd response. Click, show and dismiss
 * build that info inline. They fall back to info from the ad alone when no ad or response is held.
 * Show failure uses the shared createMediationAdInfo helper and describes the error with
 * describeError.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.velsavio.madsandroidsdk.base.MediationAdInfo

class AdMobFullScreenCallback(
    private val baseAd: AdMobInterstitialAd
) : FullScreenContentCallback() {

    /**
     * Info is read when the event fires, so if interstitialAd was already cleared the click is
     * still reported, only without network or source id.
     */
    override fun onAdClicked() {
        val adInfo = baseAd.interstitialAd?.responseInfo?.let { responseInfo ->
            val network = responseInfo.mediationAdapterClassName
            // Case is ignored for the prefix but not for the replace, so only a lowercase "admob"
            // is stripped.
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

        baseAd.onAdClicked(adInfo)
    }

    /**
     * interstitialAd is read before baseAd.onAdDismissed runs, so its response is used even if
     * that handler later clears the ad.
     */
    override fun onAdDismissedFullScreenContent() {
        val adInfo = baseAd.interstitialAd?.responseInfo?.let { responseInfo ->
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

        baseAd.onAdDismissed(adInfo)
    }

    /**
     * Unlike the other events, this uses the shared helper; the error text comes from
     * describeError.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        val adInfo = createMediationAdInfo(baseAd, baseAd.interstitialAd?.responseInfo)

        baseAd.onAdShowFailed(adInfo, describeError(adError))
    }

    /**
     * The ad is reported as shown with the network and source id of the response that loaded it.
     */
    override fun onAdShowedFullScreenContent() {
        val adInfo = baseAd.interstitialAd?.responseInfo?.let { responseInfo ->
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

        baseAd.onAdShown(adInfo)
    }

}
