/*
 * Drives a MAX banner view for one ad unit. The first load builds the view, anchored adaptive when
 * requested, and looks up an optional Amazon banner. Every load rewires the listeners, attaches
 * the view to the activity, and either waits for an Amazon bid or loads at once. Paid impressions
 * from the revenue callback go to the event listener and are uploaded as reports through
 * AppLovinUtils. The view and Amazon banner last until destroyBannerAd clears both, and refresh
 * calls do nothing before the first load; subclasses supply only the MAX format.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.util.Size
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBanner
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.BannerUtils
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

abstract class AppLovinBaseBanner(
    adUnitId: String,
    adEventListener: IMediationAdBannerEventListener
) : ABaseMediationAdBanner(adUnitId, adEventListener) {
    private val adListener = AppLovinBannerAdListener(this, adUnitId)
    /**
     * Tablets use the leaderboard Amazon unit and other devices the banner unit; the choice is
     * fixed at construction.
     */
    private val amazonAdUnitId = if (BannerUtils.isTablet()) Configs.getAmazonLeaderAdUnitId(adUnitId) else Configs.getAmazonBannerAdUnitId(adUnitId)
    /**
     * Each revenue event from MAX goes to reportImpression with this banner and unit id.
     */
    private val revenueListener = MaxAdRevenueListener { ad -> reportImpression(this, adUnitId, ad) }

    private var maxAdView: MaxAdView? = null
    private var amazonBanner: IAppLovinAmazonBanner? = null

    /**
     * Chosen by subclasses; it sets the format of the created view and the adaptive height lookup.
     */
    abstract val maxAdFormat: MaxAdFormat

    companion object {
        /**
         * Notifies the listener of revenue in USD, then builds an impression report from the same
         * ad data and uploads it on the IO scope.
         */
        private fun reportImpression(baseAd: AppLovinBaseBanner, adUnitId: String, ad: MaxAd) {
            val mediationAdInfo = MediationAdInfo(baseAd, ad.networkName, ad.networkPlacement, ad.revenue)

            baseAd.onAdImpressionRegistered(mediationAdInfo, "USD", ad.revenue)

            val report = AmsReport(
                eventId = AdEventType.Impression,
                traceId = baseAd.requestId,
                timestamp = System.currentTimeMillis(),
                adScene = baseAd.adFormat,
                adUnitId = adUnitId
            ).apply {
                this.adnName = mediationAdInfo.networkName
                this.placementId = mediationAdInfo.networkPlacement
                this.revenue = mediationAdInfo.revenue
            }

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

        /**
         * Passes the Amazon outcome under a local extra key: true attaches the response, false the
         * error, and null attaches nothing. The MAX load starts in every case.
         */
        private fun handleAmazonBid(adView: MaxAdView, success: Boolean?, value: Any) {
            when (success) {
                true -> adView.setLocalExtraParameter("amazon_ad_response", value)
                false -> adView.setLocalExtraParameter("amazon_ad_error", value)
                else -> {
                    // noop
                }
            }
            adView.loadAd()
        }
    }

    override val mediationManager: AMediationManager
        get() = AppLovinMediationManager

    override fun mediationLoadAd(activity: Activity, loadParameters: BannerLoadParameters) {
        // The view is built only when none exists; later calls reuse it and only rewire and reload
        // it.
        var adView = maxAdView
        if (adView == null) {
            val bannerSizeType = loadParameters.bannerSizeType

            val configBuilder = if (bannerSizeType == BannerSizeType.ADAPTIVE) MaxAdViewConfiguration
                .builder()
                .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
            else null

            // Width is -1 for standard banners, and for adaptive ones given no positive width, so
            // setAdaptiveWidth is skipped. For example, adaptive with bannerAdaptiveWidth 0 gives
            // -1.
            val adaptiveWidth = if (bannerSizeType == BannerSizeType.ADAPTIVE) calculateBannerSize(activity, loadParameters).width else -1

            if (adaptiveWidth > 0) {
                configBuilder?.setAdaptiveWidth(adaptiveWidth)
            }

            val config = configBuilder?.build()
            adView = MaxAdView(adUnitId, maxAdFormat, config)
            maxAdView = adView

            // The lookup happens only together with view creation; the result is null when there
            // is no Amazon manager or the ad is not an IAppLovinAmazonBanner.
            amazonBanner = (AppLovinMediationManager.amazonManager?.getAmazonBannerAd(amazonAdUnitId) as? IAppLovinAmazonBanner)
        }

        // Set on every call, so a reused view is wired the same way as a new one.
        adView.setListener(adListener)
        adView.setRevenueListener(revenueListener)

        addViewToActivity(activity, adView, loadParameters)

        // With an Amazon banner, the MAX load waits for its bid callback at the default banner
        // size; without one, MAX loads right away.
        amazonBanner?.run {
            val bannerSize = BannerUtils.getBannerDefaultSize(activity, this@AppLovinBaseBanner.adFormat)
            loadAd(activity, bannerSize.width, bannerSize.height) { success, value ->
                handleAmazonBid(adView, success, value)
            }
        } ?: adView.loadAd()
    }

    /**
     * Resumes refresh and loads immediately; has no effect before the first load creates the view.
     */
    override fun startAutoRefresh() {
        maxAdView?.apply {
            startAutoRefresh()
            loadAd()
        }
    }

    override fun stopAutoRefresh() {
        maxAdView?.apply {
            // The extra is set before stopAutoRefresh so it is already in place when refresh
            // stops.
            setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            stopAutoRefresh()
        }
    }

    override fun setRefreshTimeInSeconds(refreshTimeInSeconds: Int) {
        // Applies only to an existing view; a call before the first load is dropped.
        maxAdView?.setExtraParameter("ad_refresh_seconds", refreshTimeInSeconds.toString())
    }

    /**
     * Listeners are detached before destroy, and the field is nulled so the next load builds a
     * fresh view and repeats the Amazon lookup.
     */
    override fun destroyBannerAd() {
        amazonBanner = null
        maxAdView?.apply {
            setRevenueListener(null)
            setListener(null)
            destroy()
        }
        maxAdView = null
    }

    override val bannerView: View?
        get() = maxAdView

    override fun getCalculatedBannerSizeInPixels(
        activity: Activity,
        bannerLoadParameters: BannerLoadParameters
    ): Size {
        // Width stays -1 when the calculated width is not positive (adaptive with no requested
        // width); height is always converted to pixels.
        val size = calculateBannerSize(activity, bannerLoadParameters)

        var width: Int = -1
        if (size.width > 0) {
            width = BannerUtils.dpToPx(size.width)
        }
        val height: Int = BannerUtils.dpToPx(size.height)

        return Size(width, height)
    }

    /**
     * Returns dp. Standard banners get the default size. Adaptive banners get the requested width,
     * rounded and clamped between the default width and the display width, or -1 if none was
     * requested, with height from MAX for that width. For example, with default 320, display 400dp
     * and a request of 500.4, the width rounds to 500 and clamps to 400.
     */
    private fun calculateBannerSize(activity: Activity, loadParameters: BannerLoadParameters): Size {
        val bannerSize = BannerUtils.getBannerDefaultSize(activity, adFormat)
        if (loadParameters.bannerSizeType == BannerSizeType.STANDARD) {
            return Size(bannerSize.width, bannerSize.height)
        } else {
            val adaptiveWidth = if (loadParameters.bannerAdaptiveWidth > 0f) {
                var loadWidth = loadParameters.bannerAdaptiveWidth.roundToInt()

                // Clamp between the default banner width and the display width
                val maxWidth = BannerUtils.pxToDp(BannerUtils.displayWidthInPixels)
                if (loadWidth < bannerSize.width) {
                    loadWidth = bannerSize.width
                } else if (loadWidth > maxWidth) {
                    loadWidth = maxWidth
                }
                loadWidth
            } else {
                -1
            }

            val adaptiveHeight = maxAdFormat.getAdaptiveSize(adaptiveWidth, activity).height

            return Size(adaptiveWidth, adaptiveHeight)
        }
    }
}
