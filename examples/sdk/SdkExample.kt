/*
 * Drives the SDK as an app would, under Robolectric, with a local stub server that supplies the
 * stored configuration and collects metric posts. Every SDK step is asynchronous, so each call is
 * followed by waitFor, which drains the main looper until the listener's recorded events or the
 * activity's views show the expected result. Fake impression revenue is set on the network side
 * before any ad loads. The full-screen helper goes through load, show, impression and a user
 * close; the banner helper goes through load, show, an on-screen check and destroy.
 */
package sdk

import android.app.Activity
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.MobileAdsControl
import com.velsavio.madsandroidsdk.MAdsInitProvider
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.ViewResourceIds
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.IBaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBaseBannerAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.BannerPosition
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The app's listener for one ad format: it prints each callback the SDK sends. */
private class PrintingListener(private val format: String) : IMediationAdBannerEventListener, IMediationAdRewardedVideoEventListener {
    /**
     * Event names in arrival order. The waitFor conditions only test membership, so a repeated
     * event changes nothing.
     */
    val events = mutableListOf<String>()

    /**
     * The event is recorded before printing. The detail is appended as given, so callers include
     * its leading separator.
     */
    private fun print(event: String, adInfo: MediationAdInfo, detail: String = "") {
        events += event
        println("[$format] $event - ad unit: ${adInfo.adUnitId} - network: ${adInfo.networkName}$detail")
    }

    override fun onAdLoaded(adInfo: MediationAdInfo) = print("loaded", adInfo)
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) = print("load failed", adInfo, " - $error")
    override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) =
        print("impression", adInfo, " - revenue: ${impressionData.revenue} ${impressionData.currency}")
    override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) = print("clicked", adInfo)
    override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) = print("shown", adInfo, " - entry point: $entryPointId")
    override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) = print("dismissed", adInfo)
    override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) = print("show failed", adInfo, " - $error")
    override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) =
        print("rewarded", adInfo, " - ${reward.amount} ${reward.product}")
    override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) = print("expanded", adInfo)
    override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) = print("collapsed", adInfo)
}

/**
 * A short app on the SDK: it initializes the SDK against the stub server's stored config
 * (stubs/configs/example-key.json, AdMob with Amazon pre-bids), then loads and shows an
 * interstitial, a rewarded video, a banner and an MREC, printing every callback. It needs Android,
 * so it runs under Robolectric (README, "Run the examples").
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    /** Runs the main thread's tasks until the condition holds (10 s at most). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // 200 rounds with a 50 ms sleep each give the 10 s limit. Each round runs the queued
        // main-thread tasks before testing, so a callback posted to the main thread is seen in the
        // round that runs it.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        // Giving up only prints. The run goes on, so the following steps may also wait and give
        // up.
        println("!! gave up waiting for: $what")
    }

    @Test
    fun run() {
        // start() returns the server that is stopped in finally, so it stops even when a step
        // throws.
        val server = StubServer(File("stubs/configs")).start()
        try {
            // What Android does as the app starts: the SDK's manifest provider, then the activity.
            Robolectric.setupContentProvider(MAdsInitProvider::class.java)
            // Built after the provider, so the lifecycle callbacks registered in its onCreate are
            // in place before this activity is created and resumed.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

            // Captured by the listener below and polled by waitFor.
            var initialized = false
            MAdsSDK.initialize(MAdsSetup.Builder("example-key", DataProtectionPolicyGDPR(true)).build(), object : IMAdsInitializationListener {
                override fun onInitialized() {
                    initialized = true
                    println("[sdk] initialized - mediation: ${MAdsSDK.mediationName}")
                }
                // A failure only prints and never sets initialized, so the wait below gives up
                // after its 10 s.
                override fun onFailedToInitialize(failure: InitializationFailure) = println("[sdk] failed to initialize: ${failure.reason}")
            })
            waitFor("initialization") { initialized }

            // The ad network's side: what an impression pays, and the reward.
            MobileAdsControl.revenueMicros["example-interstitial"] = 1_250_000
            // Amounts are micros, millionths of a currency unit, so 2_000_000 is 2.0 per
            // impression and 150_000 is 0.15.
            MobileAdsControl.revenueMicros["example-rewarded"] = 2_000_000
            MobileAdsControl.revenueMicros["example-banner"] = 150_000
            MobileAdsControl.revenueMicros["example-mrec"] = 400_000

            // The handler lambda turns the listener into the SDK's handler for the format, so one
            // helper covers interstitial and rewarded.
            fun fullScreen(format: String, handler: (PrintingListener) -> IBaseAdHandler) {
                val listener = PrintingListener(format)
                val ads = handler(listener)
                ads.loadAd(AdLoadParameters())
                waitFor("$format load") { "loaded" in listener.events }
                // The entry point id set here comes back in onAdShown, which prints it, for
                // example "interstitial-entry".
                ads.showAd(AdShowParameters.Builder().setEntryPointId("$format-entry").build())
                waitFor("$format impression") { "impression" in listener.events }
                println("[$format] (the user closes the ad)")
                // If no full-screen ad is on screen, shownAd is null and nothing closes, so the
                // dismiss wait gives up.
                MobileAdsControl.shownAd?.close()
                waitFor("$format dismiss") { "dismissed" in listener.events }
            }
            fullScreen("interstitial") { MAdsSDK.getInterstitialAdHandler(it) }
            fullScreen("rewarded") { MAdsSDK.getRewardedVideoAdHandler(it) }

            // Banners are checked through the activity's views rather than through listener
            // events, because show and destroy are judged by the view the SDK adds to the layout.
            fun banner(format: String, viewId: Int, handler: (PrintingListener) -> IBaseBannerAdHandler) {
                val listener = PrintingListener(format)
                val ads = handler(listener)
                ads.loadAd(BannerLoadParameters())
                waitFor("$format load") { "loaded" in listener.events }
                // The banner is placed at the bottom, centred horizontally.
                ads.showAd(BannerShowParameters.Builder().setBannerPosition(BannerPosition.BOTTOM_CENTER_HORIZONTAL).build())
                // findViewById returns null until the view is added, so this holds only once the
                // view exists and is VISIBLE.
                waitFor("$format on screen") { activity.findViewById<View>(viewId)?.visibility == View.VISIBLE }
                println("[$format] on screen: ${ads.bannerViewSize.width}x${ads.bannerViewSize.height} dp, visible: ${ads.isVisible}")
                // Destroying the ad should also take its view out of the layout; the next wait
                // checks that the view id is gone.
                ads.destroyAd()
                waitFor("$format removal") { activity.findViewById<View>(viewId) == null }
                println("[$format] destroyed, view removed")
            }
            banner("banner", ViewResourceIds.banner_view) { MAdsSDK.getBannerAdHandler(it) }
            banner("mrec", ViewResourceIds.mrec_view) { MAdsSDK.getMRECAdHandler(it) }
            // Counts the metric posts the stub server received during the whole run.
            println("[sdk] metric events received by the stub server: ${server.metricPosts.size}")
        } finally {
            server.stop()
        }
    }
}
