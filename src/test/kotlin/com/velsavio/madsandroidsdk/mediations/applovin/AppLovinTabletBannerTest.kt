/*
 * Checks that on a Robolectric device set up as a 1280x800 landscape tablet (sw720dp), a banner
 * loaded through the SDK with an AppLovin config is laid out at 728x90 dp and carries a
 * DTBAdResponse bid for the "amz-leader" slot. The test serves a config from a temporary folder
 * through StubServer and creates MAdsInitProvider and a resumed activity. It then starts MAdsSDK
 * with the key "applovin-key" and waits for the init callback. Next it loads a banner and waits
 * for onAdLoaded. Only after the load does it read the banner view's layout and the bid that
 * MaxTestControl.loaded keeps under "banner-1".
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.app.Activity
import android.os.Looper
import android.view.View
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxTestControl
import com.velsavio.madsandroidsdk.MAdsInitProvider
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.ViewResourceIds
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.BannerUtils
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** A tablet's AppLovin banner (its own JVM: the SDK caches whether the device is a tablet). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
class AppLovinTabletBannerTest {
    /**
     * Polls up to 200 times, 50 ms apart, which gives the 10 s in the message. Each round first
     * idles the main looper, because Robolectric runs callbacks posted to the main thread only
     * when it is idled. So a condition set by a listener becomes true only after an idle, never
     * during the sleep alone.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met in 10 s")
    }

    @Test
    fun aTabletBannerIsALeaderboardWithTheLeaderAmazonSlot() {
        // StubServer answers a config request for a key with the file "<key>.json" in this folder
        // (HttpHandlerTest shows k1.json served at /configs/k1/latest/config-v1.json). The name
        // must therefore match the key given to MAdsSetup.Builder below.
        val configs = Files.createTempDirectory("applovin-configs").toFile()
        File(configs, "applovin-key.json").writeText(javaClass.getResource("/applovin-test-config.json")!!.readText())
        val server = StubServer(configs).start()
        // Creates MAdsInitProvider as the platform would at app start, before any MAdsSDK call is
        // made.
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        // setup() takes the activity through create, start and resume. The banner view is later
        // looked up inside it by ViewResourceIds.banner_view.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var initialized = false
        // onFailedToInitialize does nothing, so a failed start shows up only as the 10 s timeout
        // in waitUntil.
        MAdsSDK.initialize(MAdsSetup.Builder("applovin-key", NoDataProtectionPolicy()).build(), object : IMAdsInitializationListener {
            override fun onInitialized() { initialized = true }
            override fun onFailedToInitialize(failure: InitializationFailure) {}
        })
        waitUntil { initialized }

        var loaded = false
        // Only onAdLoaded is recorded; a load failure likewise ends in the waitUntil timeout
        // rather than in an assertion message.
        val handler = MAdsSDK.getBannerAdHandler(object : IMediationAdBannerEventListener {
            override fun onAdLoaded(adInfo: MediationAdInfo) { loaded = true }
            override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {}
            override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String) {}
            override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) {}
            override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) {}
            override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) {}
            override fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String) {}
            override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {}
            override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {}
        })
        handler.loadAd(BannerLoadParameters())
        waitUntil { loaded }
        // The server is stopped before the assertions because they read only the views and the
        // recorded load held in memory.
        server.stop()

        // Sizes are compared in pixels through BannerUtils.dpToPx, so the check holds at whatever
        // density the qualifiers give. The !! throws if the banner view was never added to the
        // activity.
        val layout = activity.findViewById<View>(ViewResourceIds.banner_view)!!.layoutParams
        assertEquals(listOf(BannerUtils.dpToPx(728), BannerUtils.dpToPx(90)), listOf(layout.width, layout.height))
        // The cast throws if the "amazon_ad_response" extra is absent or of another type. single()
        // throws unless the bid carries exactly one ad size.
        val bid = (MaxTestControl.loaded["banner-1"]!!.localExtraParameters["amazon_ad_response"] as DTBAdResponse).adSizes.single()
        // Slot id and size are joined into one string, so a failure shows all three values at
        // once.
        assertEquals("amz-leader 728x90", "${bid.slotUUID} ${bid.width}x${bid.height}")
    }
}
