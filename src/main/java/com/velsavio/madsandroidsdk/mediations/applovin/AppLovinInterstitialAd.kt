/*
 * Wraps a MAX interstitial for the shared mediation base class. mediationLoadAd creates the
 * MaxInterstitialAd once, along with an optional Amazon ad, and adds post-bid extras. It then
 * attaches the listener and revenue listener and loads, either directly or from inside the Amazon
 * callback. The post-bid floor comes from mediationSetPostBidFloorFromRevenue, so that call must
 * come before the load; otherwise 0.0 is sent. Each revenue callback reports an impression and
 * uploads a report in the background. mediationDestroyAd detaches everything and clears both ad
 * references, so the next load starts fresh.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBaseAd
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppLovinInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener) :
    AMediationAdInterstitial(adUnitId, adEventListener) {

    /**
     * Set only when mediationLoadAd builds a new MaxInterstitialAd. It stays null when there is no
     * amazonManager or the returned ad is not an IAppLovinAmazonBaseAd, and then loading goes
     * straight to MAX.
     */
    private var amazonAd: IAppLovinAmazonBaseAd? = null
    private var maxInterstitialAd: MaxInterstitialAd? = null
    private val amazonAdUnitId = Configs.getAmazonAdUnitId(adUnitId)
    /**
     * Stays 0.0 until mediationSetPostBidFloorFromRevenue runs, and is read only for post-bid
     * loads.
     */
    private var postBidFloorEcpm = 0.0

    override val mediationManager: AMediationManager
        get() = AppLovinMediationManager

    private val listener = AppLovinAdListener(this, adUnitId)

    /**
     * Held in a field so the same instance is attached on every load and can be cleared on
     * destroy.
     */
    private val revenueListener: MaxAdRevenueListener = MaxAdRevenueListener { ad: MaxAd ->
        reportImpression(this, adUnitId, ad)
    }

    /**
     * False before the first load and after destroy, because the reference is null then.
     */
    override val isMediationAdReady: Boolean
        get() {
            maxInterstitialAd?.let {
                return it.isReady
            }
            return false
        }

    override suspend fun mediationDestroyAd() {
        amazonAd = null
        // Listeners are cleared before destroy() and the reference is nulled, so the next
        // mediationLoadAd builds a new MaxInterstitialAd and fetches a new Amazon ad.
        withContext(Dispatchers.Main){
            maxInterstitialAd?.apply {
                setListener(null)
                setRevenueListener(null)
                destroy()
                maxInterstitialAd = null
            }
        }
    }

    override suspend fun mediationLoadAd(context: Context, parameters: AAdLoadParameters) {
        // Later loads reuse the existing ad, so the Amazon ad is fetched only when a new
        // MaxInterstitialAd is created.
        val ad = maxInterstitialAd ?: MaxInterstitialAd(adUnitId).also {
            maxInterstitialAd = it
            amazonAd =
                AppLovinMediationManager.amazonManager?.getAmazonInterstitialAd(amazonAdUnitId) as? IAppLovinAmazonBaseAd
        }

        if (isPostBidAdUnit) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "Interstitial - AppLovin - AdUnitId: $adUnitId - Post-Bid - Setting Post-Bid AdUnit Base Price Floor - eCPM: $postBidFloorEcpm"
            )
            // Post-bid loads turn off automatic retries and pass the floor as a string; for
            // example, a converted eCPM of 2.5 is sent as "2.5".
            ad.setExtraParameter("disable_auto_retries", "true")
            ad.setExtraParameter("jC7Fp", postBidFloorEcpm.toString())
        }

        ad.setListener(listener)
        ad.setRevenueListener(revenueListener)

        // With an Amazon ad, the MAX load waits until the Amazon callback has run; the elvis
        // fallback loads MAX directly when there is no Amazon ad.
        amazonAd?.loadAd(context) { isSuccess, response ->
            applyAmazonResponse(ad, isSuccess, response)
        } ?: ad.loadAd()
    }

    override fun mediationSetPostBidFloorFromRevenue(revenue: Double) {
        postBidFloorEcpm = MediationUtils.convertRevenueToECPM(revenue)
    }

    override suspend fun mediationShowAd(activity: Activity, parameters: AdShowParameters) {
        // Showing before any load, or after destroy, reports a show failure instead of throwing.
        if (maxInterstitialAd == null) {
            onAdShowFailed(
                currentLoadedAdInfo,
                " The ad is not ready to be displayed",
                parameters.entryPointId
            )
            return
        }
        // A non-empty entryPointId is passed as the MAX placement; an empty one uses the plain
        // showAd(activity).
        parameters.entryPointId.takeIf { it.isNotEmpty() }?.let {
            maxInterstitialAd?.showAd(it, activity)
        } ?: maxInterstitialAd?.showAd(activity)

    }

    private companion object {
        private fun applyAmazonResponse(
            ad: MaxInterstitialAd, success: Boolean?, response: Any
        ) {
            // success is nullable: true stores the response as the Amazon response, false stores
            // it as the error, and null stores nothing; the MAX load runs in all three cases.
            if (true == success) {
                ad.setLocalExtraParameter("amazon_ad_response", response)
            } else if (false == success) {
                ad.setLocalExtraParameter("amazon_ad_error", response)
            }
            ad.loadAd()
        }

        private fun reportImpression(
            baseAd: AppLovinInterstitialAd,
            adUnitId: String,
            ad: MaxAd
        ) {
            val info = MediationAdInfo(
                baseAd, ad.networkName, ad.networkPlacement, ad.revenue
            )
            // Revenue is reported with the fixed currency string "USD".
            baseAd.onAdImpressionRegistered(info, "USD", ad.revenue)
            val event = AmsReport(
                AdEventType.Impression,
                baseAd.requestId,
                System.currentTimeMillis(),
                baseAd.adFormat,
                adUnitId
            )
            event.adnName = info.networkName
            event.placementId = info.networkPlacement
            event.revenue = info.revenue
            // The upload is launched on AppLovinUtils.scope, so the revenue callback returns
            // without waiting for it.
            AppLovinUtils.scope.launch {
                uploadReport(event)
            }
        }
    }
}
