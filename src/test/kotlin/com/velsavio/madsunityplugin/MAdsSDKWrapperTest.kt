/*
 * Drives MAdsSDKWrapper, the entry point the Unity plugin calls, through three starts against
 * StubServer: an empty key, a config stripped of its mediation field, and the AdMob config. It
 * reads each outcome from the MAdsSDKInitialisationCallback that the test class itself implements.
 * Every start clears the collected results and idles the main looper until exactly one callback
 * has arrived. After the good start the test checks three things. The segmentation JSON must
 * appear in the config request and the GDPR opt-in in the mediation manager's policy. setUserId
 * and showMediationDebugger must be forwarded, the latter counted by MobileAdsControl.
 */
package com.velsavio.madsunityplugin

import android.app.Activity
import android.os.Looper
import com.google.android.gms.ads.MobileAdsControl
import com.velsavio.madsandroidsdk.MAdsInitProvider
import com.velsavio.madsandroidsdk.mediation.MediationInitializer
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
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
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class MAdsSDKWrapperTest : MAdsSDKInitialisationCallback {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own temporary
     * folder.
     */
    private val configs = Files.createTempDirectory("unity-configs").toFile()
    /**
     * A synchronized list, so a callback can add to it from any thread while the polling loop
     * reads it.
     */
    private val results: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private lateinit var server: StubServer

    /**
     * Results therefore hold either "completed" or the failure text exactly as the SDK gives it.
     */
    override fun onInitialisationCompleted() { results += "completed" }

    override fun onInitialisationFailed(error: String) { results += error }

    @Before
    fun start() {
        File(configs, "admob-key.json").writeText(javaClass.getResource("/admob-test-config.json")!!.readText())
        // The replace must match the resource text exactly, including the space and comma. If the
        // resource is reformatted the config keeps its mediation, and the second start no longer
        // fails as expected.
        File(configs, "no-mediation-key.json").writeText(
            javaClass.getResource("/mads-test-config.json")!!.readText().replace("\"mediation\": \"AppLovin\", ", "")
        )
        server = StubServer(configs).start()
        Robolectric.setupContentProvider(MAdsInitProvider::class.java)
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun stop() = server.stop()

    /**
     * Clearing first keeps an earlier start's callback from being read as this one's. The wrapper
     * must return true even for a bad key, because failures arrive only through the callback.
     * single() throws if two callbacks arrive before one poll. "no callback" after about 10 s lets
     * an assertEquals show the timeout as a plain value.
     */
    private fun initialize(key: String, segmentationJson: String): String {
        results.clear()
        assertTrue(MAdsSDKWrapper.initialize(this, key, 1, false, 2, null, null, false, false, null, null, segmentationJson))
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.isNotEmpty()) return results.single()
            Thread.sleep(50)
        }
        return "no callback"
    }

    @Test
    fun initializesAndForwardsAsUnityCallsIt() {
        // An empty key is accepted by the call and rejected only through the callback, with text
        // that starts "InvalidAppKey: ".
        assertTrue(initialize("", "{}").startsWith("InvalidAppKey: "))
        // Bad segmentation JSON does not stop the start: it goes on to the config, which has no mediation.
        assertEquals("InvalidMediation: No mediation configured.", initialize("no-mediation-key", "{bad"))

        // Set before the start, and the check below shows it reaches the policy handed to the
        // mediation manager.
        MAdsSDKWrapper.setGDPRDataProtection(true)
        assertEquals("completed", initialize("admob-key", "{\"level\": 3, \"vip\": true}"))
        // The JSON is passed with spaces but found in the request in compact form ("level":3). It
        // is re-serialized rather than sent as given, and exactly one request goes to the
        // admob-key config.
        assertTrue(server.requests.single { "/configs/admob-key/" in it }.let { "\"level\":3" in it && "\"vip\":true" in it })
        assertEquals(true, (MediationInitializer.mediationManager!!.dataProtectionPolicy as DataProtectionPolicyGDPR).optIn)
        assertEquals("AdMob", MAdsSDKWrapper.getMediationName())
        assertTrue(MAdsSDKWrapper.isInitialized())

        MAdsSDKWrapper.setUserId("unity-user")
        assertEquals("unity-user", MediationInitializer.mediationManager!!.userId)
        MAdsSDKWrapper.showMediationDebugger()
        // The open count is read only after idling, so any work the call posted to the main thread
        // has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, MobileAdsControl.adInspectorOpenCount)
    }
}
