/*
 * Runs the SDK with AdMob mediation under Robolectric against a StubServer config. It drives
 * MobileAds, Amazon, InMobi, Moloco and AdSurge classes through MobileAdsControl and their own
 * static state. The SDK is initialized once, by the first start, and each later test, in name
 * order, builds on what earlier ones left; for example, b_'s Do Not Sell opt-out shows in c_'s
 * requests. The class itself is the ad listener and records each callback as a short string in
 * events, and assertions compare these in order. waitUntil idles the main looper so those
 * callbacks run.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.preference.PreferenceManager
import com.adsurge.adn.ads.AdSurgePrivacyConfiguration
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.AdRegistration
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.MobileAdsControl
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import com.velsavio.madsandroidsdk.MAdsInitProvider
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.ViewResourceIds
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.mediation.MAdsInitializeJob
import com.velsavio.madsandroidsdk.mediation.MediationInitializer
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.oneringandroid.privacy.CommonVendorIds
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CompletableFuture
import kotlin.math.roundToInt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The SDK is a set of global objects, so it is initialized once, by the first test's setup, and
 * the tests run in name order on that state.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AdMobMediationTest : IMediationAdBannerEventListener, IMediationAdRewardedVideoEventListener {
    private lateinit var server: StubServer
    private lateinit var activity: Activity
    /**
     * A thread-safe list, because the test thread reads it while callbacks append to it.
     */
    private val events: MutableList<String> = CopyOnWriteArrayList()

    companion object {
        // Shared by every test in the class; each start serves from it.
        private val configs = Files.createTempDirectory("admob-configs").toFile()
        // The outcome of the single initialize: initialized, a failure reason name, or no callback
        // when 10 s passed. It is null only until the first start runs it.
        private var initialization: String? = null
    }

    @Before
    fun start() {
        // The same AdMob config is rewritten before each server start.
        File(configs, "admob-key.json").writeText(javaClass.getResource("/admob-test-config.json")!!.readText())
        server = StubServer(configs).start()
        // Creates and starts MAdsInitProvider under Robolectric before each test.
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        // A resumed activity, which banners attach to and whose preferences hold gad_rdp.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The host app's version, which the network history is registered under.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.0"
        // Only the first start initializes; later tests reuse the resulting global state.
        if (initialization == null) {
            // Set before initializing, so user-1 is the id the network history post carries.
            MAdsSDK.setUserId("user-1")
            // getNow yields no callback when neither callback came within 10 s, so a_ fails with
            // that text instead of hanging.
            initialization = initialize(10000) { MAdsSDK.initialize(setup(), it) }.getNow("no callback")
        }
    }

    @After
    fun stop() = server.stop()

    /**
     * Sets GDPR consent, an advertising id, children protection and content rating MA; a_ checks
     * how AdMob's request configuration receives them.
     */
    private fun setup() = MAdsSetup.Builder("admob-key", DataProtectionPolicyGDPR(true))
        .setAdvertisingId("advertising-id").setChildrenPrivacyProtection(true).setContentRating(ContentRating.MA).build()

    /**
     * Returns the future even when it is still open, so a caller can assert that no callback came.
     */
    private fun initialize(millis: Long, start: (IMAdsInitializationListener) -> Unit): CompletableFuture<String> {
        val result = CompletableFuture<String>()
        start(object : IMAdsInitializationListener {
            override fun onInitialized() { result.complete("initialized") }
            override fun onFailedToInitialize(failure: InitializationFailure) { result.complete(failure.reason.name) }
        })
        waitUntil(millis) { result.isDone }
        return result
    }

    /** Polls, running the main looper's tasks meanwhile; false when the time ran out. */
    private fun waitUntil(millis: Long = 10000, condition: () -> Boolean): Boolean {
        // millis / 50 rounds with a 50 ms sleep; the default of 10000 gives 200 rounds.
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /**
     * Fails the test when the condition is still false after the default 10 s.
     */
    private fun await(condition: () -> Boolean) = assertTrue(waitUntil(condition = condition))

    /**
     * Every show carries the entry point and a reward token map; d_ checks that the token reaches
     * the ad as custom data.
     */
    private fun show(entryPointId: String) = AdShowParameters.Builder().setEntryPointId(entryPointId).setRewardToken(mapOf("token" to "token-1")).build()

    /**
     * Keeps only show-phase events, matched by their first word, so load events do not affect the
     * order checks.
     */
    private fun showEvents() = events.filter { it.split(" ")[0] in setOf("shown", "impression", "rewarded", "dismissed") }

    /**
     * Each callback appends its name and the unit id. Impressions add the revenue, and rewards
     * record the product and amount instead.
     */
    override fun onAdLoaded(adInfo: MediationAdInfo) { events += "loaded ${adInfo.adUnitId}" }
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) { events += "loadFailed ${adInfo.adUnitId}" }
    override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) { events += "impression ${adInfo.adUnitId} ${impressionData.revenue}" }
    override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) { events += "clicked ${adInfo.adUnitId}" }
    override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) { events += "shown ${adInfo.adUnitId}" }
    override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) { events += "dismissed ${adInfo.adUnitId}" }
    /**
     * Failed shows record the entry point rather than the unit, because nothing may be loaded yet.
     */
    override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) { events += "showFailed $entryPointId" }
    override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) { events += "rewarded ${reward.product} ${reward.amount}" }
    override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {}
    override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {}

    @Test
    fun a_initializeStartsAdMobOnceAndRegistersTheNetworkHistoryOncePerAppVersion() {
        assertEquals("initialized", initialization)
        assertTrue(MAdsSDK.isInitialized())
        assertEquals("AdMob", MAdsSDK.mediationName)
        // The Amazon app key from the served config reaches AdRegistration.
        assertEquals("amazon-key", AdRegistration.appKey)
        // Children protection caps the content rating at G (the setup asked for MA); under GDPR it
        // tags the user as under the age of consent.
        val configuration = MobileAds.getRequestConfiguration()
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_G, configuration.maxAdContentRating)
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, configuration.tagForUnderAgeOfConsent)

        // Waits for the single network history post.
        await { server.historyPosts.size == 1 }
        val history = server.historyPosts[0]
        // The post names the user set before initialize, the advertising id, and each network in
        // quotes.
        assertTrue(listOf("user-1", "advertising-id", "\"admob\"", "\"amazon\"", "\"inmobi\"", "\"moloco\"").all { it in history })

        // A second initialize is ignored: no callback and no config request.
        val configRequests = { server.requests.count { "/configs/" in it } }
        val served = configRequests()
        // Still not done after 1 s, so the repeated initialize never called back.
        assertFalse(initialize(1000) { MAdsSDK.initialize(setup(), it) }.isDone)
        assertEquals(served, configRequests())
        // A second start with the config at the same app version registers nothing.
        assertEquals("initialized", initialize(1000) { MAdsInitializeJob.initializeMediation(MediationInitializer(), setup(), it) }.get())
        // No second history post arrives within 1 s, because the app version 1.0 set in start is
        // unchanged.
        assertFalse(waitUntil(1000) { server.historyPosts.size > 1 })
    }

    @Test
    fun b_privacyPoliciesReachInMobiMolocoAndTheAdMobPreferences() {
        MAdsSDK.setGDPRDataProtectionPolicy(false)
        assertFalse(InMobiSdk.gdprConsent!!.getBoolean("gdpr_consent_available"))
        // gdpr is 1 while GDPR applies; the Do Not Sell policy below turns it to 0.
        assertEquals("1", InMobiSdk.gdprConsent!!.getString("gdpr"))
        assertEquals(false, MolocoPrivacy.privacySettings.isUserConsent)
        // AdSurge's consent also needs the Serafino vendor's TCF consent, as under AppLovin.
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        assertEquals(false, AdSurgePrivacyConfiguration.getUserConsent())
        // Writes a TCF vendor consent string with only the bit at Serafino's id set: id minus one
        // zeros followed by a 1.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_VendorConsents", "0".repeat(CommonVendorIds.Serafino.id - 1) + "1").commit()
        // The policy is applied again so that the vendor consent is read.
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        assertEquals(true, AdSurgePrivacyConfiguration.getUserConsent())

        MAdsSDK.setDoNotSellDataProtectionPolicy(true)
        assertEquals(true, InMobiPrivacyCompliance.doNotSellValue)
        assertEquals("0", InMobiSdk.gdprConsent!!.getString("gdpr"))
        assertEquals(true, MolocoPrivacy.privacySettings.isDoNotSell)
        // Do Not Sell also sets gad_rdp to 1 in the activity's own preferences.
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", 0))
    }

    @Test
    fun c_interstitialsLoadOnceShowAndRetryAFailingUnitUpToItsLimit() {
        // Nothing is loaded yet, so the first show fails and reports its entry point.
        val handler = MAdsSDK.getInterstitialAdHandler(this)
        handler.showAd(show("nothing-loaded"))
        await { "showFailed nothing-loaded" in events }

        // Revenue is given in micros, so 1_000_000 becomes the impression revenue of 1.0 asserted
        // below.
        MobileAdsControl.revenueMicros["inter-1"] = 1_000_000
        // inter-2 pays more, but as asserted below it still does not win.
        MobileAdsControl.revenueMicros["inter-2"] = 3_000_000
        handler.loadAd(AdLoadParameters())
        await { "loaded inter-1" in events && !handler.isLoading }
        // No further loaded event arrives in 0.5 s, so only one unit loads per loadAd.
        assertFalse(waitUntil(500) { events.count { it.startsWith("loaded") } > 1 })
        val request = MobileAdsControl.requests["inter-1"]!!
        // The Amazon extras bundle carries inter-1's slot uuid, amazon-inter-1.
        assertEquals("amazon-inter-1", request.getNetworkExtrasBundle(APSAdMobCustomEvent::class.java)!!.getString("slot_uuid"))
        // Do Not Sell was opted out by the previous test.
        assertEquals(1, request.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.getInt("rdp"))
        // AdMob's loaded ads carry no revenue (it comes with the paid event), so both standard
        // units tie at 0.0 and the first in config order shows although inter-2 pays more.
        assertEquals(0.0, handler.bestAdValue, 0.0)

        handler.showAd(show("level-end"))
        await { events.any { it.startsWith("impression") } }
        // Closing the shown ad through MobileAdsControl produces the dismissal.
        MobileAdsControl.shownAd!!.close()
        await { "dismissed inter-1" in events }
        // shown, impression and dismissed come in that order, all for inter-1.
        assertEquals(listOf("shown inter-1", "impression inter-1 1.0", "dismissed inter-1"), showEvents())

        // inter-1 allows 2 retries: 3 loads in all.
        MobileAdsControl.failingAdUnitIds += "inter-1"
        // The load count before the failing loads, so the three loads are counted from here.
        val loads = MobileAdsControl.loadCounts["inter-1"]!!
        handler.loadAd(AdLoadParameters())
        await { MobileAdsControl.loadCounts["inter-1"] == loads + 3 }
        // No fourth load within 1.5 s, so the retries stop at the limit.
        assertFalse(waitUntil(1500) { MobileAdsControl.loadCounts["inter-1"]!! > loads + 3 })
        // Cleared so later tests can load inter-1 again.
        MobileAdsControl.failingAdUnitIds.clear()
    }

    @Test
    fun d_rewardedVideoLoadsFromThePreloaderAndRewardsTheUserSetLast() {
        // rewarded-1 grants 5 coins, reported below as amount 5.0.
        MobileAdsControl.rewardItems["rewarded-1"] = RewardItem(5, "coins")
        // Changed after initialize; the shown ad's verification options carry user-2, so the
        // latest user id is the one used.
        MAdsSDK.setUserId("user-2")
        val handler = MAdsSDK.getRewardedVideoAdHandler(this)
        handler.loadAd(AdLoadParameters())
        await { "loaded rewarded-1" in events }
        handler.showAd(show("shop"))
        await { events.any { it.startsWith("rewarded") } }
        // The last shown ad is the rewarded one.
        val ad = MobileAdsControl.shownAd as RewardedAd
        assertEquals(listOf("user-2", "token-1"), listOf(ad.verificationOptions!!.userId, ad.verificationOptions!!.customData))
        ad.close()
        await { "dismissed rewarded-1" in events }
        // No revenueMicros entry was set for rewarded-1, and its impression reports 0.0. The
        // reward comes before the dismissal.
        assertEquals(listOf("shown rewarded-1", "impression rewarded-1 0.0", "rewarded coins 5.0", "dismissed rewarded-1"), showEvents())
    }

    @Test
    fun e_bannersAndMrecsShowInTheActivityAtTheirDefaultSizeUntilDestroyed() {
        // Layout sizes and margins are in pixels: each dp value times density, rounded.
        val density = activity.resources.displayMetrics.density
        // The banner and MREC handlers run one after the other in the same activity.
        listOf(
            Triple(MAdsSDK.getBannerAdHandler(this), ViewResourceIds.banner_view, Size(320, 50)),
            Triple(MAdsSDK.getMRECAdHandler(this), ViewResourceIds.mrec_view, Size(300, 250)),
        ).forEach { (handler, viewId, size) ->
            handler.loadAd(BannerLoadParameters())
            await { handler.isReady }
            // An X offset moves the banner right.
            handler.showAd(BannerShowParameters.Builder().setBannerPosition(BannerPosition.BOTTOM_CENTER_HORIZONTAL).setBannerOffset(10f, 0f).build())
            // The wrapper view appears on show and is looked up by its resource id.
            await { activity.findViewById<View>(viewId)?.visibility == View.VISIBLE }
            val wrapper = activity.findViewById<View>(viewId)!!
            val layout = wrapper.layoutParams as FrameLayout.LayoutParams
            // For example, at a density of 1.5 the banner's 320 dp width becomes 480 px.
            val dp = { value: Int -> (value * density).roundToInt() }
            // The default sizes are 320x50 and 300x250 dp, and BOTTOM_CENTER_HORIZONTAL becomes
            // bottom and center gravity. The X offset of 10 becomes the left margin, and the Y
            // offset of 0 becomes the top margin.
            assertEquals(
                listOf(dp(size.width), dp(size.height), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, dp(10), 0),
                listOf(layout.width, layout.height, layout.gravity, layout.leftMargin, layout.topMargin)
            )

            // Hiding sets the wrapper to GONE rather than removing it.
            handler.setVisible(false)
            await { wrapper.visibility == View.GONE }
            handler.destroyAd()
            // Destroying removes the wrapper, so the next format starts without it.
            await { activity.findViewById<View>(viewId) == null }
        }
    }

    @Test
    fun f_theMediationDebuggerOpensTheAdInspector() {
        // The count before the call, so opens from earlier tests do not matter.
        val opened = MobileAdsControl.adInspectorOpenCount
        MAdsSDK.showMediationDebugger()
        await { MobileAdsControl.adInspectorOpenCount == opened + 1 }
    }

    @Test
    fun g_aUnitDestroyedWhileLoadingFreesTheFormatsLoadSlotAndRetriesWithoutContextStopAtTheLimit() {
        // The load waits for the main thread, which runs only when the test idles it.
        val ad = AdMobInterstitialAd("inter-2", this)
        // A unit built directly, outside any handler, with this test as its listener.
        ad.loadAd(AdLoadParameters())
        // Sleeps until the load reports isLoading, for at most 100 rounds of 20 ms.
        repeat(100) { if (!ad.isLoading) Thread.sleep(20) }
        // Destroyed while its load still waits for the main thread.
        ad.destroyAd()
        // A second load on the same object starts although the first never finished.
        ad.loadAd(AdLoadParameters())
        await { "loaded inter-2" in events }
        // The destroyed load reports loadFailed first, and the new load then succeeds.
        assertEquals("loadFailed inter-2", events[0])

        // Each attempt fails at once without a context; inter-1 allows 2 retries.
        MediationUtils.setContext(ContextWrapper(null))
        // Runs garbage collection, up to 100 times, until getContext returns null; nothing else
        // refers to the wrapper.
        repeat(100) { if (MediationUtils.getContext() != null) System.gc() }
        // Built after the context is gone, so its first attempt and both retries fail.
        AdMobInterstitialAd("inter-1", this).loadAd(AdLoadParameters())
        await { events.count { it == "loadFailed inter-1" } == 3 }
        // No fourth failure arrives within 1 s.
        assertFalse(waitUntil(1000) { events.count { it == "loadFailed inter-1" } > 3 })
        // Restores a context for anything that runs after this test.
        MediationUtils.setContext(activity)
    }
}
