/*
 * Wraps a Google Mobile Ads AdView as a mediated banner. Construction looks up an optional Amazon
 * banner using a tablet or phone ad unit and builds the listeners once. mediationLoadAd creates,
 * sizes, attaches and loads a new AdView, and may let the Amazon banner rewrite the request. Paid
 * events become impression reports with revenue converted from micros, and destroyBannerAd
 * detaches and releases the view. Loading and getCalculatedBannerSizeInPixels both size through
 * getAdSize, so they always agree. Refresh is left to the SDK, so the refresh methods do nothing.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.os.Bundle
import android.util.Size
import android.view.View
import android.view.ViewGroup
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBanner
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.utils.BannerDefaults
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.BannerUtils
import kotlin.math.roundToInt

abstract class AdMobBannerAd(
    adUnitId: String,
    listener: IMediationAdBannerEventListener
) : ABaseMediationAdBanner(adUnitId, listener) {

    companion object {
        /**
         * Reads the response of whichever adView is current when the paid event fires. With no
         * response it falls back to info built from the ad alone.
         */
        private fun reportImpression(
            baseAd: AdMobBannerAd,
            info: AdValue
        ) {
            val responseInfo = baseAd.adView?.responseInfo
            val adInfo = if (responseInfo != null) {
                val network = responseInfo.mediationAdapterClassName
                // The prefix check ignores case but replace is case-sensitive, so only a lowercase
                // "admob" is removed: "AmazonXadmob" becomes "AmazonX".
                val mediationNetwork = if (
                    !network.isNullOrEmpty() &&
                    network.startsWith("amazon", true)
                ) {
                    // Strip "admob" from Amazon adapter names
                    network.replace("admob", "")
                } else {
                    network
                }
                val adapterResponseInfo = responseInfo.loadedAdapterResponseInfo
                val mediationAdId = adapterResponseInfo?.adSourceId

                MediationAdInfo(baseAd, mediationNetwork, mediationAdId)
            } else {
                MediationAdInfo(baseAd)
            }
            val currency = info.currencyCode
            // Convert micros to unit value
            val revenue = info.valueMicros / 1_000_000.0

            // For example, 2,500,000 micros is reported as 2.5 in the given currency code.
            baseAd.onAdImpressionRegistered(adInfo, currency, revenue)
        }
    }

    override val mediationManager = AdMobMediationManager

    /**
     * Null when there is no Amazon manager or its ad is not an IAdMobAmazonBanner; loads then send
     * the plain request.
     */
    private val amazonBanner: IAdMobAmazonBanner?

    internal val adListener: AdMobBannerEventListener
    private val paidEventListener: OnPaidEventListener

    /**
     * Null before the first load and after destroyBannerAd, so bannerView and reportImpression see
     * no view at those times.
     */
    internal var adView: AdView? = null

    init {
        // Screen class decides which Amazon ad unit id is derived from this AdMob ad unit id.
        val amazonAdUnitId = if (BannerUtils.isTablet()) {
            // Use Leader AdUnitId for Tablets
            Configs.getAmazonLeaderAdUnitId(adUnitId)
        } else {
            // Default to Banner AdUnitId
            Configs.getAmazonBannerAdUnitId(adUnitId)
        }

        amazonBanner = mediationManager.amazonManager?.getAmazonBannerAd(
            amazonAdUnitId
        ) as? IAdMobAmazonBanner

        adListener = AdMobBannerEventListener(this)
        // One listener instance is set on each new AdView, which lets destroyBannerAd detach it.
        paidEventListener = OnPaidEventListener { info ->
            reportImpression(this, info)
        }
    }

    /**
     * STANDARD maps the screen default to a fixed size. Otherwise the adaptive width in dp is
     * clamped. With a default width of 320 and a 411 screen, a request of 200 gives 320, 500 gives
     * 411 and 360.4 gives 360. A request of zero or less uses the full screen width.
     */
    private fun getAdSize(activity: Activity, bannerLoadParameters: BannerLoadParameters): AdSize {
        // Try to use the default screen size
        val screenDefaultSize = BannerUtils.getBannerDefaultSize(activity, adFormat)

        return if (bannerLoadParameters.bannerSizeType == BannerSizeType.STANDARD) {
            // The expression has no else branch, so every BannerDefaults value needs a mapping
            // here for this to compile.
            when (screenDefaultSize) {
                // Leader
                BannerDefaults.LEADERBOARD -> AdSize.LEADERBOARD
                // Banner
                BannerDefaults.BANNER -> AdSize.BANNER
                // MREC
                BannerDefaults.MREC -> AdSize.MEDIUM_RECTANGLE
            }
        } else {
            var width = BannerUtils.pxToDp(BannerUtils.displayWidthInPixels)
            val calculatedWidth = bannerLoadParameters.bannerAdaptiveWidth
            if (calculatedWidth > 0f) {
                width = when {
                    // The lower bound is checked first, so if the default width is wider than the
                    // screen, the default width wins.
                    calculatedWidth < screenDefaultSize.width -> {
                        // Can't go below default size
                        screenDefaultSize.width
                    }

                    calculatedWidth > width -> {
                        // Can't go past the screen width
                        width
                    }

                    else -> {
                        // Set width to the requested value
                        calculatedWidth.roundToInt()
                    }
                }
            }

            // The SDK picks the height for this width in dp.
            AdSize.getLargeAnchoredAdaptiveBannerAdSize(activity, width)
        }
    }

    override fun mediationLoadAd(activity: Activity, loadParameters: BannerLoadParameters) {
        val newAdView = AdView(activity).apply {
            // The size must be set before loadAd. It uses the same rules as
            // getCalculatedBannerSizeInPixels, so the measured space matches the requested ad.
            this.setAdSize(getAdSize(activity, loadParameters))
            addViewToActivity(activity, this, loadParameters)
            this.adUnitId = this@AdMobBannerAd.adUnitId
            // The left side is the AdView's property; the labeled this picks this class's
            // listener.
            adListener = this@AdMobBannerAd.adListener
            setOnPaidEventListener(paidEventListener)
        }

        // rdp is sent only when the flag is explicitly true; null and false leave the bundle
        // empty.
        val adRequestExtras = Bundle().apply {
            // Restricted Data Processing
            if (AdMobPrivacyHelper.rdpEnabled == true) {
                putInt("rdp", 1)
            }
        }

        val request = AdRequest
            .Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, adRequestExtras)

        // Amazon receives the default width and height, not the adaptive size computed for the
        // AdView.
        val defaultSize = BannerUtils.getBannerDefaultSize(activity, adFormat)

        // Falls back to the original builder when there is no Amazon banner or the result is not
        // an AdRequest.Builder.
        val finalRequest = ((amazonBanner?.setAdMobRequest(
            request,
            defaultSize.width,
            defaultSize.height
        )) as? AdRequest.Builder) ?: request

        newAdView.loadAd(finalRequest.build())

        // Assigned only after loadAd is called, so bannerView reads the previous value until then.
        adView = newAdView
    }

    override val bannerView: View?
        get() = adView

    /**
     * Converts the shared dp size to pixels. A dimension of zero or less becomes MATCH_PARENT for
     * width or WRAP_CONTENT for height.
     */
    override fun getCalculatedBannerSizeInPixels(
        activity: Activity,
        bannerLoadParameters: BannerLoadParameters
    ): Size {
        val adSize = getAdSize(activity, bannerLoadParameters)

        return Size(
            if (adSize.width > 0) BannerUtils.dpToPx(adSize.width) else ViewGroup.LayoutParams.MATCH_PARENT,
            if (adSize.height > 0) BannerUtils.dpToPx(adSize.height) else ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun setRefreshTimeInSeconds(refreshTimeInSeconds: Int) {
        // No Manual Refresh Control
    }

    override fun startAutoRefresh() {
        // No Manual Refresh Control
    }

    override fun stopAutoRefresh() {
        // No Manual Refresh Control
    }

    /**
     * The paid listener is detached before destroy so the view stops calling reportImpression.
     * Clearing adView makes a repeat call do nothing.
     */
    override fun destroyBannerAd() {
        adView?.let {
            it.setOnPaidEventListener(null)
            it.destroy()
            adView = null
        }
    }

}
