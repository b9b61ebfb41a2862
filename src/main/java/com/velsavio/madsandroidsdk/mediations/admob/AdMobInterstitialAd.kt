/*
 * Wraps an AdMob interstitial for the mediation layer. It gets an ad either from AdMob's preloader
 * or from a direct load request, keeps it in interstitialAd, and shows it on the main thread.
 * Readiness depends only on whether interstitialAd is set. Load results arrive through a
 * load-callback object that receives this instance, and show events go to a full-screen callback.
 * Paid events become impression reports with revenue in whole currency units. Destroying the ad
 * detaches both show-time listeners and drops the ad.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBaseAd
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AdMobInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener) :
    AMediationAdInterstitial(adUnitId, adEventListener) {

    internal var interstitialAd: InterstitialAd? = null
    /**
     * Resolved once at construction from the Configs mapping of this ad unit. It is null when
     * there is no Amazon manager or when the returned ad is not an IAdMobAmazonBaseAd.
     */
    private val amazonAd = Configs.getAmazonAdUnitId(adUnitId).let { amazonAdUnitId ->
        AdMobMediationManager.amazonManager?.getAmazonInterstitialAd(amazonAdUnitId) as? IAdMobAmazonBaseAd
    }

    private val adLoadListener = AdMobInterstitialLoadCallback(this)
    private val fullScreenCallback = AdMobFullScreenCallback(this)
    private val paidEventListener = OnPaidEventListener { adValue ->
        reportPaidImpression(this, adValue)
    }

    override val mediationManager: AMediationManager get() = AdMobMediationManager

    /**
     * Every load and every destroy clear the ad, so this turns true only after a load succeeds.
     */
    override val isMediationAdReady: Boolean get() = interstitialAd != null

    override suspend fun mediationDestroyAd() =
        withContext(Dispatchers.Main) {
            interstitialAd?.fullScreenContentCallback = null
            interstitialAd?.onPaidEventListener = null
            interstitialAd = null
        }

    override suspend fun mediationLoadAd(context: Context, parameters: AAdLoadParameters) {
        // Cleared first so the ad reports not ready while this load is pending, rather than
        // exposing the previous ad.
        this.interstitialAd = null

        // Check if preloading is enabled for this ad format and ad unit ID
        if (AdMobMediationManager.isPreloadEnabled(adFormat, adUnitId)) {
            loadPreloadedAd()
            return
        }

        withContext(Dispatchers.Main) {
            // The "rdp" extra is added only when AdMobPrivacyHelper.rdpEnabled is true. Any other
            // value sends an empty extras bundle.
            val networkExtras = Bundle().apply {
                when (AdMobPrivacyHelper.rdpEnabled) {
                    true -> {
                        putInt("rdp", 1)
                    }

                    else -> {}
                }
            }

            val builder = AdRequest.Builder().addNetworkExtrasBundle(
                AdMobAdapter::class.java, networkExtras
            )
                .let {
                    // The Amazon ad may return a modified builder. If there is no Amazon ad, or
                    // its result is not an AdRequest.Builder, the unmodified builder is used.
                    return@let (amazonAd?.setAdMobRequest(it) as? AdRequest.Builder) ?: it
                }

            // This only starts the request and returns. Success or failure is reported later
            // through adLoadListener.
            InterstitialAd.load(context, adUnitId, builder.build(), adLoadListener)
        }
    }

    override suspend fun mediationShowAd(
        activity: Activity,
        parameters: AdShowParameters
    ) =
        withContext(Dispatchers.Main) {
            // A local copy keeps the null check and the show call on the same reference, even if
            // the property is cleared in between.
            val interstitialAd = interstitialAd
            if (interstitialAd == null) {
                onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed")
                return@withContext
            }

            // Listeners are attached only at show time, and mediationDestroyAd removes them again.
            interstitialAd.fullScreenContentCallback = fullScreenCallback
            interstitialAd.onPaidEventListener = paidEventListener
            interstitialAd.show(activity)
        }

    suspend fun loadPreloadedAd() {
        // The fast path applies when the preloader already holds an ad. Otherwise a deferred is
        // registered with the manager and awaited up to the configured timeout. A timeout (null)
        // or a false completion both count as unavailable.
        val isPreloadAvailable = InterstitialAdPreloader.isAdAvailable(adUnitId) || run {
            // If the ad is not available, we wait for the preload callback to be called
            val deferred = CompletableDeferred<Boolean>()
            AdMobMediationManager.waitForPreload(adUnitId, deferred)
            withTimeoutOrNull(Configs.getPreloadTimeout(adUnitId)) {
                deferred.await()
            } == true
        }

        // Handle timeout or successful preload
        if (isPreloadAvailable) {
            // Polling can still return null even when an ad was reported available, and that case
            // falls through to the failure report.
            val preloadedAd = InterstitialAdPreloader.pollAd(adUnitId)
            if (preloadedAd != null) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "Interstitial - Loading - AdMob - Ad retrieved from preloaded poll."
                )
                interstitialAd = preloadedAd
                onAdLoaded(adInfoOf(this, preloadedAd.responseInfo))
                return
            }
        }

        // Reached after a timeout, a failed or exhausted preload, or an empty poll.
        onAdLoadFailed(
            MediationAdInfo(this),
            "Interstitial - Loading - No Ad available in AdMob preloaded poll."
        )
    }

    companion object {
        private fun adInfoOf(baseAd: AdMobInterstitialAd, responseInfo: ResponseInfo?): MediationAdInfo =
            responseInfo?.run {
                // Only names starting with "amazon", ignoring case, are changed, and the removal
                // of "admob" is case-sensitive. For example, "amazonadmobadapter" becomes
                // "amazonadapter", while null, empty and all other names pass through unchanged.
                val adNetworkName = mediationAdapterClassName.let {
                    if (it.isNullOrEmpty() || !it.startsWith("amazon", true)) return@let it

                    it.replace("admob", "")
                }
                val adUnitId = loadedAdapterResponseInfo?.adSourceId
                MediationAdInfo(baseAd, adNetworkName, adUnitId)
            } ?: MediationAdInfo(baseAd)

        private fun reportPaidImpression(
            baseAd: AdMobInterstitialAd,
            adValue: AdValue
        ) {
            val responseInfo = baseAd.interstitialAd?.responseInfo
            val impressionLevelAdInfo = adInfoOf(baseAd, responseInfo)
            val currencyCode = adValue.currencyCode
            // Revenue arrives in micros and is divided by one million, so 2500 micros is reported
            // as 0.0025 in currencyCode.
            baseAd.onAdImpressionRegistered(
                impressionLevelAdInfo,
                currencyCode,
                adValue.valueMicros / 1E6
            )
        }
    }
}
