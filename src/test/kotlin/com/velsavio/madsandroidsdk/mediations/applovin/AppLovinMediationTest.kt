/*
 * Runs the SDK with AppLovin MAX mediation under Robolectric against a StubServer config, and
 * observes the state recorded by the MAX, Amazon and AdSurge classes. The companion holds the
 * single initialization, started by the first start in the JVM. Each test therefore relies only on
 * that global setup and on MaxTestControl, which start resets. One listener object records each
 * callback as a short string. Tests script ads, failures and rewards through MaxTestControl before
 * loading, then compare the event list and what reached each network. waitUntil idles the main
 * looper and includes the events in its timeout message.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.preference.PreferenceManager
import com.adsurge.adn.ads.AdSurgePrivacyConfiguration
import com.adsurge.adn.managers.AdSurgeAdSdk
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxTestControl
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.velsavio.madsandroidsdk.MAdsInitProvider
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.ViewResourceIds
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.Reward
import com.velsavio.madsandroidsdk.base.interfaces.IBaseBannerAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerUtils
import com.velsavio.oneringandroid.privacy.CommonVendorIds
import java.io.File
import java.nio.file.Files
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** AppLovin MAX mediation through MAdsSDK, the MAX, Amazon and AdSurge stand-ins and the stub config server. */
@RunWith(RobolectricTestRunner::class)
class AppLovinMediationTest {
    companion object {
        /**
         * The served config directory, shared by all tests.
         */
        private val configs = Files.createTempDirectory("applovin-configs").toFile()
        // The SDK is process-wide: it is initialized by the first test of this JVM.
        private val initialization = Collections.synchronizedList(mutableListOf<String>())
    }

    private lateinit var server: StubServer
    private lateinit var activity: Activity
    /**
     * Created for each test instance, so every test's event list starts empty.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Records loadFailed with the error text and shown with the entry point, so tests can check
     * both.
     */
    private val listener = object : IMediationAdRewardedVideoEventListener, IMediationAdBannerEventListener {
        override fun onAdLoaded(adInfo: MediationAdInfo) { events += "loaded ${adInfo.adUnitId}" }
        override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) { events += "loadFailed $error" }
        override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) {
            events += "impression ${adInfo.adUnitId} ${impressionData.revenue}"
        }
        override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) { events += "clicked ${adInfo.adUnitId}" }
        override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) { events += "shown ${adInfo.adUnitId} $entryPointId" }
        override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) { events += "dismissed ${adInfo.adUnitId}" }
        override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) { events += "showFailed $error" }
        override fun onAdRewarded(adInfo: MediationAdInfo, reward: Reward, entryPointId: String) { events += "rewarded ${reward.product} ${reward.amount}" }
        override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {}
        override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {}
    }

    @Before
    fun start() {
        File(configs, "applovin-key.json").writeText(javaClass.getResource("/applovin-test-config.json")!!.readText())
        server = StubServer(configs).start()
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Scripted ads, failures and rewards are reset before each test, including before the
        // first test's initialization.
        MaxTestControl.reset()
        if (initialization.isEmpty()) {
            // Children protection comes from the setup; the privacy test checks that it stays on
            // through later policy calls.
            val setup = MAdsSetup.Builder("applovin-key", NoDataProtectionPolicy()).setChildrenPrivacyProtection(true).build()
            MAdsSDK.initialize(setup, object : IMAdsInitializationListener {
                override fun onInitialized() { initialization += "initialized" }
                override fun onFailedToInitialize(failure: InitializationFailure) { initialization += "failed ${failure.reason}" }
            })
            // Throws after 10 s if neither callback arrived.
            waitUntil { initialization.isNotEmpty() }
        }
    }

    @After
    fun stop() = server.stop()

    /** Polls up to 10 s, running the main looper's tasks meanwhile. */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        // The events so far go into the message, to show how far the flow got.
        throw AssertionError("condition not met in 10 s; events: $events")
    }

    /**
     * AdSurge upload records for one unit, in upload order.
     */
    private fun amsReports(adUnitId: String) = AdSurgeAdSdk.getInstance().uploadedInformation.filter { it["ad_unit_id"] == adUnitId }

    @Test
    fun initializeStartsAppLovinWithTheConfiguredUnitsAndAmazon() {
        assertEquals(listOf("initialized"), initialization)
        assertTrue(MAdsSDK.isInitialized())
        assertEquals("AppLovin", MAdsSDK.mediationName)
        val sdk = AppLovinSdk.instance!!
        assertEquals("max-sdk-key", sdk.initializationConfiguration!!.sdkKey)
        // Every unit the config lists is passed to MAX at initialization, the post-bid unit
        // included.
        assertEquals(setOf("inter-1", "inter-pb", "rv-1", "banner-1", "mrec-1"), sdk.initializationConfiguration!!.adUnitIds.toSet())
        // The post-bid unit is also named in the disable_b2b_ad_unit_ids extra parameter.
        assertEquals("inter-pb", sdk.settings.extraParameters["disable_b2b_ad_unit_ids"])
        assertEquals("amazon-app-key", AdRegistration.appKey)
    }

    @Test
    fun interstitialShowsTheBestOfTheStandardAndPostBidUnitsAndReportsItsImpression() {
        // Amazon bids for this slot fail, so inter-1 loads without a bid.
        AdRegistration.failingSlotUuids += "amazon-inter"
        // Sets the network, placement and revenue for each unit; the post-bid unit pays 0.005
        // against inter-1's 0.002.
        MaxTestControl.setAd("inter-1", "applovin", "standard-placement", 0.002)
        MaxTestControl.setAd("inter-pb", "unity", "post-bid-placement", 0.005)
        val handler = MAdsSDK.getInterstitialAdHandler(listener)
        handler.loadAd(AdLoadParameters())
        // Waits until the post-bid ad, the higher one, holds the best value.
        waitUntil { handler.bestAdValue == 0.005 }
        // One load at a time: the post-bid unit loads after the standard one, with a floor 40 % over its revenue.
        val postBid = MaxTestControl.loaded["inter-pb"]!!
        // 0.002 raised by 40 % is 0.0028, and jC7Fp carries it times 1000, which is 2.8.
        assertEquals(2.8, postBid.extraParameters["jC7Fp"]!!.toDouble(), 1e-9)
        // MAX's own retries are turned off for the post-bid unit.
        assertEquals("true", postBid.extraParameters["disable_auto_retries"])
        // The failed Amazon bid still lets the MAX request go, carrying the error.
        assertTrue(MaxTestControl.loaded["inter-1"]!!.localExtraParameters["amazon_ad_error"] is AdError)

        handler.showAd(AdShowParameters.Builder().setEntryPointId("level-end").build())
        waitUntil { "impression inter-pb 0.005" in events }
        MaxTestControl.click("inter-pb")
        MaxTestControl.close()
        waitUntil { "dismissed inter-pb" in events }
        // Only the standard unit's load reaches the listener. The ad shown, clicked and dismissed
        // is the post-bid one.
        assertEquals(listOf("loaded inter-1", "shown inter-pb level-end", "impression inter-pb 0.005", "clicked inter-pb", "dismissed inter-pb"), events)

        // The impression and the click each produce an AdSurge upload, in that order.
        waitUntil { amsReports("inter-pb").size == 2 }
        val (impression, click) = amsReports("inter-pb")
        // The impression record names the format, the network as Unity (set as unity above), the
        // placement and the revenue.
        assertEquals(listOf("impression", "Interstitial", "Unity", "post-bid-placement", 0.005), listOf("event_id", "ad_scene", "adn_name", "placement_id", "revenue").map { impression[it] })
        assertEquals("click", click["event_id"])
        // The trace_id text contains an @.
        assertTrue((impression["trace_id"] as String).contains("@"))
    }

    @Test
    fun rewardedVideoRetriesAFailedLoadRewardsBeforeItsDismissalAndItsRequestCarriesTheAmazonBid() {
        MaxTestControl.setAd("rv-1", "applovin", "rv-placement", 0.01)
        // The first load of rv-1 fails once.
        MaxTestControl.failLoad("rv-1", times = 1)
        MaxTestControl.reward = MaxReward("coins", 5.0)
        val handler = MAdsSDK.getRewardedVideoAdHandler(listener)
        handler.loadAd(AdLoadParameters())
        // The failed load reaches the listener, and the unit's own retry then loads the ad.
        waitUntil { handler.isReady }
        // Only the failure is in the events, because the retry's successful load adds no loaded
        // event.
        assertEquals(listOf("loadFailed No fill"), events)
        val rewarded = MaxTestControl.loaded["rv-1"] as MaxRewardedAd
        // The loaded MAX ad holds the Amazon bid response among its local extras.
        assertTrue(rewarded.localExtraParameters["amazon_ad_response"] is DTBAdResponse)

        // The reward token map with token abc reaches the ad as showCustomData abc.
        handler.showAd(AdShowParameters.Builder().setEntryPointId("shop").setRewardToken(mapOf("token" to "abc")).build())
        waitUntil { "impression rv-1 0.01" in events }
        MaxTestControl.close()
        waitUntil { "dismissed rv-1" in events }
        // The reward comes after the impression and before the dismissal.
        assertEquals(listOf("loadFailed No fill", "shown rv-1 shop", "impression rv-1 0.01", "rewarded coins 5.0", "dismissed rv-1"), events)
        assertEquals("abc", rewarded.showCustomData)
        // Waits until AdSurge has received at least one record for rv-1.
        waitUntil { amsReports("rv-1").isNotEmpty() }
    }

    @Test
    fun bannerAndMrecShowAtAPositionHideShowAgainAndGo() {
        checkBannerWorkflow(MAdsSDK.getBannerAdHandler(listener), "banner-1", ViewResourceIds.banner_view, "amz-phone-banner 320x50")
        checkBannerWorkflow(MAdsSDK.getMRECAdHandler(listener), "mrec-1", ViewResourceIds.mrec_view, "amz-mrec 300x250")
    }

    /**
     * The shared flow for banner and MREC: load, check the Amazon slot, show at BOTTOM_END with
     * offset (20, 10), hide, show again, then destroy.
     */
    private fun checkBannerWorkflow(handler: IBaseBannerAdHandler, adUnitId: String, viewId: Int, amazonSlot: String) {
        handler.loadAd(BannerLoadParameters())
        waitUntil { "loaded $adUnitId" in events }
        // The Amazon bid is asked for the ad's own format: a phone banner's slot, or the MREC's at 300x250.
        val bid = (MaxTestControl.loaded[adUnitId]!!.localExtraParameters["amazon_ad_response"] as DTBAdResponse).adSizes.single()
        assertEquals(amazonSlot, "${bid.slotUUID} ${bid.width}x${bid.height}")
        handler.showAd(BannerShowParameters.Builder().setBannerPosition(BannerPosition.BOTTOM_END).setBannerOffset(20f, 10f).build())
        // The trailing space matches the separator before the entry point, so a unit id that only
        // begins with adUnitId cannot match.
        waitUntil { "shown $adUnitId " in events }
        val wrapper = activity.findViewById<FrameLayout>(viewId)!!
        // The wrapper's first child is the very view that MAX loaded.
        assertTrue(wrapper.getChildAt(0) === MaxTestControl.loaded[adUnitId])
        assertEquals(View.VISIBLE, wrapper.visibility)
        val layout = wrapper.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.BOTTOM or Gravity.END, layout.gravity)
        // Even at the bottom end, the Y offset of 10 becomes the top margin and the X offset of 20
        // the left margin, both converted from dp.
        assertEquals(listOf(BannerUtils.dpToPx(10f), BannerUtils.dpToPx(20f)), listOf(layout.topMargin, layout.leftMargin))

        handler.setVisible(false)
        waitUntil { wrapper.visibility == View.GONE }
        handler.setVisible(true)
        waitUntil { wrapper.visibility == View.VISIBLE }
        handler.destroyAd()
        waitUntil { activity.findViewById<View>(viewId) == null }
        // Destroying the handler also destroys the MAX view.
        assertTrue((MaxTestControl.loaded[adUnitId] as MaxAdView).isDestroyed)
    }

    @Test
    fun privacyUserIdAndDebuggerReachAppLovinAndAdSurge() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // GDPR consent reaches AdSurge only with the vendor's TCF consent as well.
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        // GDPR consent reaches AppLovin at once, but AdSurge stays false without the vendor bit.
        assertEquals(listOf(true, false), listOf(AppLovinPrivacySettings.hasUserConsent, AdSurgePrivacyConfiguration.getUserConsent()))
        // A vendor consent string with a 1 only at Serafino's id.
        preferences.edit().putString("IABTCF_VendorConsents", "0".repeat(CommonVendorIds.Serafino.id - 1) + "1").commit()
        // Applying the policy again makes AdSurge read the new consent.
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        assertEquals(true, AdSurgePrivacyConfiguration.getUserConsent())
        MAdsSDK.setDoNotSellDataProtectionPolicy(true)
        // Do Not Sell reaches both AppLovin and AdSurge.
        assertEquals(listOf(true, true), listOf(AppLovinPrivacySettings.doNotSell, AdSurgePrivacyConfiguration.getDoNotSell()))
        // The setup's children protection stays on through the policy changes.
        assertEquals(true, AppLovinMediationManager.childrenOnlineProtectionPolicy)
        assertTrue(AppLovinMediationManager.dataProtectionPolicy.coppaEnabled)

        MAdsSDK.setUserId("user-42")
        // A user id set after initialize reaches the AppLovin settings.
        assertEquals("user-42", AppLovinSdk.instance!!.settings.userIdentifier)
        // The count before the call, so opens from other tests do not matter.
        val opened = AppLovinSdk.instance!!.mediationDebuggerOpenCount
        MAdsSDK.showMediationDebugger()
        waitUntil { AppLovinSdk.instance!!.mediationDebuggerOpenCount == opened + 1 }
    }
}
