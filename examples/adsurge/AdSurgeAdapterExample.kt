/*
 * Plays the mediation host's role against the adapter: each format is loaded through the adapter,
 * the main looper is drained so anything the load queued there runs, and the loaded ad is then
 * used as a host would use it. PrintingCallbacks is both the load callback and that ad's event
 * callback, so every report for a format prints under one tag. The formats run one after another,
 * in a single activity, with one adapter instance.
 */
package adsurge

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.adsurge.adn.ads.AdSurgeAd
import com.google.ads.mediation.adsurge.AdSurgeCustomEvent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.NativeAdMapper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host's callbacks for one format: they print what the adapter reports. */
@Suppress("UNCHECKED_CAST")
private class PrintingCallbacks<A, C>(private val format: String) : MediationAdLoadCallback<A, C>,
    MediationBannerAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback, MediationNativeAdCallback {
    /**
     * Null until onSuccess stores the loaded ad. The run reads it with !!, so a load that never
     * succeeds stops the run at that read.
     */
    var ad: A? = null

    private fun print(event: String) = println("[$format] $event")

    override fun onSuccess(mediationAd: A): C {
        ad = mediationAd
        // The !! is there only so ::class can be taken on the generic type A.
        print("loaded: ${mediationAd!!::class.simpleName}")
        // Returns this same object as the ad's event callback, so clicks, impressions and closes
        // print with the load's format tag. The cast to C is unchecked, hence the Suppress on the
        // class.
        return this as C
    }

    /**
     * A failure only prints and leaves ad null.
     */
    override fun onFailure(adError: AdError) = print("failed to load: $adError")
    override fun reportAdClicked() = print("clicked")
    override fun reportAdImpression() = print("impression")
    override fun onAdOpened() = print("opened")
    override fun onAdClosed() = print("closed")
    override fun onAdLeftApplication() = print("left application")
    override fun onAdFailedToShow(adError: AdError) = print("failed to show: $adError")
    override fun onUserEarnedReward() = print("reward earned")
}

/**
 * Does the AdMob host's part for the AdSurge adapter: asks AdSurgeCustomEvent for each ad format
 * and prints what comes back. It needs Android, so it runs under Robolectric (README, "Run the
 * examples").
 */
@RunWith(RobolectricTestRunner::class)
class AdSurgeAdapterExample {
    @Test
    fun run() {
        // setup() takes the activity through create, start and resume, so it can hold the banner
        // view and act as the host for full-screen shows.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = AdSurgeCustomEvent()
        val serverParameters = Bundle().apply { putString("ad_unit_id", "example-unit") }
        // Runs every task waiting on the main looper, so results posted to the main thread arrive
        // before the next step reads them.
        val waitForMainThread = { shadowOf(Looper.getMainLooper()).idle() }

        val banner = PrintingCallbacks<MediationBannerAd, MediationBannerAdCallback>("banner")
        adapter.loadBannerAd(MediationBannerAdConfiguration(activity, serverParameters, true), banner)
        // Drained before banner.ad is read, so a load result posted to the main thread has already
        // been stored.
        waitForMainThread()
        val bannerView = banner.ad!!.getView()
        // The view is attached to the activity, and the looper drained, before the click, so the
        // click lands on a view inside a window.
        activity.setContentView(bannerView)
        waitForMainThread()
        bannerView.performClick()

        val interstitial = PrintingCallbacks<MediationInterstitialAd, MediationInterstitialAdCallback>("interstitial")
        adapter.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, serverParameters, true), interstitial)
        waitForMainThread()
        interstitial.ad!!.showAd(activity)
        // Closing the ad that is on screen acts as the user closing it, which lets the adapter
        // report the close.
        AdSurgeAd.shownAd!!.close()

        val rewarded = PrintingCallbacks<MediationRewardedAd, MediationRewardedAdCallback>("rewarded")
        adapter.loadRewardedAd(MediationRewardedAdConfiguration(activity, serverParameters, true), rewarded)
        waitForMainThread()
        rewarded.ad!!.showAd(activity)
        AdSurgeAd.shownAd!!.close()

        val native = PrintingCallbacks<NativeAdMapper, MediationNativeAdCallback>("native")
        adapter.loadNativeAd(MediationNativeAdConfiguration(activity, serverParameters, true), native)
        waitForMainThread()
        // The native result is the mapper itself; its text fields and icon are printed as loaded.
        val mapper = native.ad!!
        // The icon may be null, so its uri is read with ?. and prints as null.
        println("[native] headline=${mapper.headline} body=${mapper.body} callToAction=${mapper.callToAction} icon=${mapper.icon?.getUri()}")
        val headlineView = TextView(activity).apply { text = mapper.headline }
        // The headline view must sit inside the container passed to trackViews, together with the
        // asset map, before the click below can be tracked.
        mapper.trackViews(FrameLayout(activity).apply { addView(headlineView) }, mapOf("3001" to headlineView), emptyMap())
        headlineView.performClick()
    }
}
