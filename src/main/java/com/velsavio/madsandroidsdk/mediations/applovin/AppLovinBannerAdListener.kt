/*
 * Translates AppLovin MAX banner view callbacks into calls on the wrapping AppLovinBaseBanner.
 * Each call wraps the MaxAd's network name, placement and revenue in a MediationAdInfo, and
 * displayed and hidden map to shown and dismissed. A click also builds a click report and uploads
 * it on the AppLovinUtils coroutine scope.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.velsavio.madsandroidsdk.base.MediationAdInfo

import kotlinx.coroutines.launch

class AppLovinBannerAdListener(private val baseAd: AppLovinBaseBanner, private val adUnitId: String) :
    MaxAdViewAdListener {


    override fun onAdExpanded(ad: MaxAd) {
        baseAd.onAdExpanded(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
    }

    override fun onAdCollapsed(ad: MaxAd) {
        baseAd.onAdCollapsed(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
    }

    override fun onAdLoaded(ad: MaxAd) {
        baseAd.onAdLoaded(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        baseAd.onAdShown(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
    }

    override fun onAdHidden(ad: MaxAd) {
        baseAd.onAdDismissed(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
    }

    override fun onAdClicked(ad: MaxAd) {
        baseAd.onAdClicked(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue))
        val amsReport = AmsReport(
            AdEventType.Click, baseAd.requestId, System.currentTimeMillis(),
            baseAd.adFormat, adUnitId
        )
        // The report's network, placement and revenue come from the banner's current loaded ad
        // info, not from the clicked MaxAd.
        val currentLoadedAdInfo = baseAd.currentLoadedAdInfo
        amsReport.adnName = currentLoadedAdInfo.networkName
        amsReport.placementId = currentLoadedAdInfo.networkPlacement
        amsReport.revenue = currentLoadedAdInfo.revenue
        AppLovinUtils.scope.launch { uploadReport(amsReport) }
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        baseAd.onAdShowFailed(MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue), error.message)
    }

    /**
     * No MaxAd exists on a load failure, so only the banner and the error message are forwarded.
     * The callback's adUnitId parameter shadows the property.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        baseAd.onAdLoadFailed(MediationAdInfo(baseAd), error.message)
    }
}
