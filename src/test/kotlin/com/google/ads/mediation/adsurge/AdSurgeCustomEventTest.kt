/*
 * Tests the AdSurgeCustomEvent adapter against the Google Mobile Ads mediation interfaces under
 * Robolectric. Each case loads an ad through a Host, drains the main looper, drives the ad or its
 * views, and asserts Host.events. That list records every callback in the order it arrived, so the
 * order each format reports in is part of what is tested. The two tests share one adapter and
 * application context.
 */
package com.google.ads.mediation.adsurge

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.adsurge.adn.ads.AdSurgeAd
import com.adsurge.adn.ads.AdSurgeAdError
import com.adsurge.adn.ads.nativead.MediaView
import com.adsurge.adn.ads.nativead.NativeAdView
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's side of one load: keeps the ad handed back and every event, in order. */
@Suppress("UNCHECKED_CAST")
private class Host<A, C> : MediationAdLoadCallback<A, C>, MediationBannerAdCallback, MediationInterstitialAdCallback,
    MediationRewardedAdCallback, MediationNativeAdCallback {
    /**
     * ad stays null until onSuccess runs, which is why the tests read it with !! only after
     * idle().
     */
    var ad: A? = null
    /**
     * Entries are appended in arrival order, and assertions compare the whole list.
     */
    val events = mutableListOf<String>()

    override fun onSuccess(mediationAd: A): C {
        ad = mediationAd
        events += "loaded"
        // The same Host is returned as the per-format callback, so later events land in the same
        // list. Hence the unchecked cast.
        return this as C
    }

    /**
     * A failure is recorded as code, message and domain in one string, so a single assertion
     * checks all three.
     */
    override fun onFailure(adError: AdError) { events += "failed ${adError.code} ${adError.message} ${adError.domain}" }
    override fun reportAdClicked() { events += "clicked" }
    override fun reportAdImpression() { events += "impression" }
    override fun onAdOpened() { events += "opened" }
    override fun onAdClosed() { events += "closed" }
    override fun onAdLeftApplication() { events += "left application" }
    override fun onAdFailedToShow(adError: AdError) { events += "failed to show ${adError.code}" }
    override fun onUserEarnedReward() { events += "rewarded" }
}

@RunWith(RobolectricTestRunner::class)
class AdSurgeCustomEventTest {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = AdSurgeCustomEvent()

    /**
     * A null id leaves the key out, while "" stores an empty string.
     * adapterRulesOnFailuresAndViews expects both to fail the same way.
     */
    private fun serverParameters(adUnitId: String?) = Bundle().apply { adUnitId?.let { putString("ad_unit_id", it) } }

    /**
     * Runs the tasks posted to the main looper. The tests call it after each successful load,
     * before reading ad.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun eachFormatLoadsAndShowsThroughTheAdapter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val banner = Host<MediationBannerAd, MediationBannerAdCallback>()
        adapter.loadBannerAd(MediationBannerAdConfiguration(context, serverParameters("banner-unit"), false), banner)
        idle()
        // Attaches the banner view to a live window and drains the looper before the click.
        activity.setContentView(banner.ad!!.getView())
        idle()
        banner.ad!!.getView().performClick()
        // One click on a banner gives clicked, opened and left application, in that order.
        assertEquals(listOf("loaded", "impression", "clicked", "opened", "left application"), banner.events)

        val interstitial = Host<MediationInterstitialAd, MediationInterstitialAdCallback>()
        adapter.loadInterstitialAd(MediationInterstitialAdConfiguration(context, serverParameters("interstitial-unit"), true), interstitial)
        idle()
        interstitial.ad!!.showAd(activity)
        AdSurgeAd.shownAd!!.click()
        AdSurgeAd.shownAd!!.close()
        // An interstitial reports its impression before opened. Later in this test the rewarded ad
        // asserts the reverse order.
        assertEquals(listOf("loaded", "impression", "opened", "clicked", "closed"), interstitial.events)

        val rewarded = Host<MediationRewardedAd, MediationRewardedAdCallback>()
        adapter.loadRewardedAd(MediationRewardedAdConfiguration(context, serverParameters("rewarded-unit"), false), rewarded)
        idle()
        rewarded.ad!!.showAd(activity)
        AdSurgeAd.shownAd!!.close()
        // Only close() is called, yet rewarded is expected before closed.
        assertEquals(listOf("loaded", "opened", "impression", "rewarded", "closed"), rewarded.events)

        val native = Host<NativeAdMapper, MediationNativeAdCallback>()
        adapter.loadNativeAd(MediationNativeAdConfiguration(context, serverParameters("native-unit"), false), native)
        idle()
        val mapper = native.ad!!
        // The headline and icon URL contain the ad unit id, here "native-unit".
        assertEquals(
            listOf("AdSurge ad for native-unit", "An ad served by the AdSurge stand-in", "Install", "https://cdn.adsurge.example/native-unit/icon.png"),
            listOf(mapper.headline, mapper.body, mapper.callToAction, mapper.icon!!.getUri().toString())
        )
        // With both overrides true, the Google Mobile Ads SDK leaves click and impression
        // reporting to the mapper. The events that follow come from the adapter itself.
        assertTrue(mapper.mediaView is MediaView && mapper.overrideClickHandling && mapper.overrideImpressionRecording)
        val headline = TextView(context)
        // The headline is passed among the clickable asset views under key "3001", so clicking it
        // is expected to report clicked.
        mapper.trackViews(FrameLayout(context).apply { addView(headline) }, mapOf("3001" to headline), emptyMap())
        headline.performClick()
        assertEquals(listOf("loaded", "impression", "clicked"), native.events)
    }

    @Test
    fun adapterRulesOnFailuresAndViews() {
        // A missing or empty ad unit id fails every format with the adapter's own error.
        val hosts = listOf(
            Host<MediationBannerAd, MediationBannerAdCallback>().also {
                adapter.loadBannerAd(MediationBannerAdConfiguration(context, serverParameters(""), false), it)
            },
            Host<MediationInterstitialAd, MediationInterstitialAdCallback>().also {
                adapter.loadInterstitialAd(MediationInterstitialAdConfiguration(context, serverParameters(null), false), it)
            },
            Host<MediationRewardedAd, MediationRewardedAdCallback>().also {
                adapter.loadRewardedAd(MediationRewardedAdConfiguration(context, serverParameters(""), false), it)
            },
            Host<NativeAdMapper, MediationNativeAdCallback>().also {
                adapter.loadNativeAd(MediationNativeAdConfiguration(context, serverParameters(null), false), it)
            },
        )
        // Both null and "" ids fail each format with code 101 under the adapter's package domain.
        // No idle() precedes this assertion, so the failure is reported synchronously.
        hosts.forEach { assertEquals(listOf("failed 101 Ad unit id is empty com.google.ads.mediation.adsurge"), it.events) }

        // A network failure keeps the network's code and message under the network's domain.
        AdSurgeAd.failLoads("failing-unit", AdSurgeAdError(204, "No fill"))
        val failing = Host<MediationRewardedAd, MediationRewardedAdCallback>()
        adapter.loadRewardedAd(MediationRewardedAdConfiguration(context, serverParameters("failing-unit"), false), failing)
        idle()
        // The network's code 204 and message "No fill" pass through, but the domain becomes
        // "com.adsurge.adn". The load succeeds only after idle(), unlike the empty-id case.
        assertEquals(listOf("failed 204 No fill com.adsurge.adn"), failing.events)

        // An interstitial is shown once: a second show reports that there is no ad to show.
        val interstitial = Host<MediationInterstitialAd, MediationInterstitialAdCallback>()
        adapter.loadInterstitialAd(MediationInterstitialAdConfiguration(context, serverParameters("once-unit"), false), interstitial)
        idle()
        // The application context, not an activity, is enough for the first show.
        interstitial.ad!!.showAd(context)
        interstitial.ad!!.showAd(context)
        // The second show adds only "failed to show 102" and repeats no impression or opened.
        assertEquals(listOf("loaded", "impression", "opened", "failed to show 102"), interstitial.events)

        // The native mapper moves the host's views into the network's ad view and back.
        val native = Host<NativeAdMapper, MediationNativeAdCallback>()
        adapter.loadNativeAd(MediationNativeAdConfiguration(context, serverParameters("wrap-unit"), false), native)
        idle()
        val headline = TextView(context)
        val container = FrameLayout(context).apply { addView(headline) }
        // Here the headline goes in the third, non-clickable map.
        native.ad!!.trackViews(container, emptyMap(), mapOf("3001" to headline))
        // After trackViews, the container's first child is the network's NativeAdView, and the
        // headline has moved inside it.
        val nativeAdView = container.getChildAt(0) as NativeAdView
        assertSame(headline, nativeAdView.headLineView)
        assertSame(nativeAdView, headline.parent)
        native.ad!!.untrackView(container)
        // untrackView undoes the wrap: the container again has a single child, and the headline is
        // back under it.
        assertEquals(1, container.childCount)
        assertSame(container, headline.parent)
    }
}
