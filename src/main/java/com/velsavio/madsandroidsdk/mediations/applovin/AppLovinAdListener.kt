/*
 * Turns MAX interstitial callbacks into the wrapper's lifecycle calls, packing each ad's network
 * name, placement and revenue into a MediationAdInfo. A click also builds an AmsReport from the
 * wrapper's request id and its stored loaded-ad info. It then uploads that report on the shared IO
 * scope in AppLovinUtils.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import kotlinx.coroutines.launch

internal class AppLovinAdListener(
    private val baseAd: AppLovinInterstitialAd,
    private val adUnitId: String
) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        baseAd.onAdLoaded(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // A failed load has no ad, so the info carries only the wrapper.
        baseAd.onAdLoadFailed(MediationAdInfo(baseAd), error.message)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        baseAd.onAdShown(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
    }

    override fun onAdHidden(ad: MaxAd) {
        baseAd.onAdDismissed(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        baseAd.onAdShowFailed(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue), error.message)
    }

    override fun onAdClicked(ad: MaxAd) {
        baseAd.onAdClicked(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))

        // adUnitId here is the constructor field, because this method has no parameter of that
        // name.
        val report = AmsReport(
            eventId = AdEventType.Click,
            traceId = baseAd.requestId,
            timestamp = System.currentTimeMillis(),
            adScene = baseAd.adFormat,
            adUnitId = adUnitId
        )

        // Network, placement and revenue come from the wrapper's stored loaded-ad info, not from
        // the clicked ad passed to this callback.
        val currentLoadedAdInfo = baseAd.currentLoadedAdInfo
        report.adnName = currentLoadedAdInfo.networkName
        report.placementId = currentLoadedAdInfo.networkPlacement
        report.revenue = currentLoadedAdInfo.revenue

        // Building the map and uploading run on the IO dispatcher, off the callback thread;
        // linkedMapOf keeps the keys in insertion order.
        AppLovinUtils.scope.launch {
            val data = linkedMapOf(
                "event_id" to report.eventId.value,
                "trace_id" to AppLovinUtils.buildTraceId(report.traceId),
                "timestamp" to report.timestamp,
                "ad_scene" to report.adScene.name,
                "ad_unit_id" to report.adUnitId,
                "placement_id" to report.placementId,
                "adn_name" to report.adnName,
                "revenue" to report.revenue
            )

            AppLovinUtils.sendReport(data)
        }
    }
}
