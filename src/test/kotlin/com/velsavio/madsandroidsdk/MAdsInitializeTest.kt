/*
 * Drives MAdsSDK.initialize and LiveOpsConfigLoader against a StubServer, which serves one JSON
 * file per app key from a temporary directory. The tests then inspect the applied Configs, the
 * on-device cache, retries and metric posts. Each test writes its config with serve before
 * initializing. It then polls with waitUntil, because callbacks posted to the main looper run only
 * when Robolectric idles it. AppLovin is named without its key, so a served config is applied and
 * initialization then ends in InvalidMediation. Requests are counted per key, so keys used by
 * other tests do not change a test's counts.
 */
package com.velsavio.madsandroidsdk

import android.os.Looper
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.config.LiveOpsConfig
import com.velsavio.madsandroidsdk.config.LiveOpsConfigLoader
import com.velsavio.madsandroidsdk.events.reporter.EventRouter
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class MAdsInitializeTest {
    /**
     * The directory the StubServer serves configs from. serve writes <key>.json into it, and
     * deleting that file leaves the server without the key.
     */
    private val configs = Files.createTempDirectory("mads-configs").toFile()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun start() {
        // A new server for each test, whose requests and metricPosts lists are what configRequests
        // and posts read.
        server = StubServer(configs).start()
        // Sets the context that MediationUtils hands out, before any initialize in the test runs.
        MediationUtils.setContext(context)
    }

    @After
    fun stop() = server.stop()

    /** Serves the test config: AppLovin without its key, which the AppLovin manager refuses. */
    private fun serve(key: String, sampleRate: Int = 100, mediation: String = "AppLovin") = File(configs, "$key.json").writeText(
        javaClass.getResource("/mads-test-config.json")!!.readText()
            .replace("\"data_dog_sample_rate\": 100", "\"data_dog_sample_rate\": $sampleRate")
            .replace("\"mediation\": \"AppLovin\", ", if (mediation.isEmpty()) "" else "\"mediation\": \"$mediation\", ")
    )

    /** Polls up to 10 s, running the main looper's tasks meanwhile. */
    private fun waitUntil(condition: () -> Boolean) {
        // 200 rounds with a 50 ms sleep give the 10 s limit. Idling before each check runs posted
        // main-thread callbacks, so a condition they satisfy is seen without waiting for another
        // sleep.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met in 10 s")
    }

    /**
     * Returns null on success and the failure otherwise. It waits until one of the two callbacks
     * fires, or fails the test after 10 s.
     */
    private fun initialize(key: String): InitializationFailure? {
        // Whichever callback comes first completes the future; complete ignores any later one.
        val result = CompletableFuture<InitializationFailure?>()
        MAdsSDK.initialize(MAdsSetup.Builder(key, NoDataProtectionPolicy()).build(), object : IMAdsInitializationListener {
            override fun onInitialized() { result.complete(null) }
            override fun onFailedToInitialize(failure: InitializationFailure) { result.complete(failure) }
        })
        waitUntil { result.isDone }
        // The future is already complete here, so get does not block.
        return result.get()
    }

    /**
     * Counts every logged request whose text contains /configs/<key>/, so retries and later
     * initializes of the same key all add to it.
     */
    private fun configRequests(key: String) = server.requests.count { "/configs/$key/" in it }

    @Test
    fun initializeAppliesAndCachesTheServedConfigAndReportsInvalidMediations() {
        // An empty key fails with InvalidAppKey, and no config is served for it.
        assertEquals(FailureReason.InvalidAppKey, initialize("")?.reason)

        serve("no-mediation", mediation = "")
        // With the mediation field removed, initialization fails with InvalidMediation and no
        // interstitial unit ids are applied.
        assertEquals(FailureReason.InvalidMediation, initialize("no-mediation")?.reason)
        assertEquals(emptyList<String>(), Configs.getAllAdUnitIds(AdFormat.Interstitial))

        serve("served-key")
        // The served config names AppLovin without its key, so this is still InvalidMediation and
        // the SDK stays uninitialized, yet the config checked below has been applied.
        assertEquals(FailureReason.InvalidMediation, initialize("served-key")?.reason)
        assertFalse(MAdsSDK.isInitialized())

        // Unit ids come back in config order, with the post-bid unit inter-pb included.
        assertEquals(listOf("inter-1", "inter-2", "inter-pb"), Configs.getAllAdUnitIds(AdFormat.Interstitial))
        assertEquals(listOf("banner-1"), Configs.getAllAdUnitIds(AdFormat.Banner))
        // Seconds become milliseconds; missing values take the defaults.
        assertEquals(5000L, Configs.getLoadAdTimeout("inter-1"))
        assertEquals(2, Configs.getStandardAdUnitRetryLimit("inter-1"))
        assertEquals(30000L, Configs.getLoadAdTimeout("inter-2"))
        assertEquals(3, Configs.getStandardAdUnitRetryLimit("inter-2"))
        // The post-bid unit's price floor percentages keep their config order.
        assertEquals(listOf(40.0, 20.0), Configs.getPriceFloorPercentages("inter-pb"))

        // The raw config is cached in app-private storage under mads_config followed by the key.
        // It decodes back into a LiveOpsConfig that carries the served segment name.
        val cached = context.openFileInput("mads_configserved-key").bufferedReader().use { it.readText() }
        assertEquals("test-segment", Json.decodeFromString<LiveOpsConfig>(cached).name)
    }

    @Test
    fun aCachedConfigStartsWhenItsTimeoutFiresWhileTheServerFails() {
        serve("cached-key")
        assertEquals(FailureReason.InvalidMediation, initialize("cached-key")?.reason)
        // Deleting the file after the first run leaves the server without this key, while the
        // cached copy stays on the device.
        File(configs, "cached-key.json").delete()
        // Requests made so far, so the check below counts only those of the second initialize.
        val before = configRequests("cached-key")

        val start = System.currentTimeMillis()
        // The config reached MediationInitializer: the cached one, after its 0.5 s timeout.
        assertEquals(FailureReason.InvalidMediation, initialize("cached-key")?.reason)
        assertTrue(System.currentTimeMillis() - start >= 500)
        // The server was still asked, so using the cache does not skip the request.
        assertTrue(configRequests("cached-key") > before)
        // banner-1 can only come from the cached config here, since the server no longer has one.
        assertEquals(listOf("banner-1"), Configs.getAllAdUnitIds(AdFormat.Banner))
    }

    @Test
    fun anUnknownKeyWithoutCacheIsAskedForAgainWithBackoffAndNothingIsCalledBack() {
        val callbacks = mutableListOf<String>()
        // A loader used directly, without MAdsSDK, so its attemptCount and callbacks can be
        // checked.
        val loader = LiveOpsConfigLoader()
        val start = System.currentTimeMillis()
        // The callbacks only record which one fired. Neither may fire while the unknown key is
        // being retried.
        loader.load("unknown-key", null, { callbacks += "loaded" }, { callbacks += "failed" })

        // Four requests take about 0.7 s, well within waitUntil's 10 s.
        waitUntil { configRequests("unknown-key") >= 4 }
        // Waits of 100, 200 and 400 ms (plus jitter) lie between the four requests.
        assertTrue(System.currentTimeMillis() - start >= 700)
        assertEquals(4, loader.attemptCount)
        assertEquals(emptyList<String>(), callbacks)
        loader.onLoadFailed() // ends the retries
    }

    @Test
    fun aFetchThatThrowsFailsTheLoadAndTheNextLoadRuns() {
        val callbacks = mutableListOf<String>()
        val loader = LiveOpsConfigLoader()
        // A space is not allowed in the config URL's path, so building the request throws.
        loader.load("bad key", null, { callbacks += "loaded" }, { callbacks += it.reason.name })
        // The failure callback adds its reason to the list. That reason is
        // ConfigurationJsonParseFailure, as asserted below.
        waitUntil { callbacks.isNotEmpty() }
        serve("next-key")
        // The same loader accepts a second load after the failed one and completes it.
        loader.load("next-key", null, { callbacks += "loaded" }, { callbacks += it.reason.name })
        waitUntil { callbacks.size == 2 }
        // The order shows the failure was reported before the next load succeeded.
        assertEquals(listOf(FailureReason.ConfigurationJsonParseFailure.name, "loaded"), callbacks)
    }

    @Test
    fun techInitAndConfigEventsArePostedAsSeriesAsTheSampleRateAllows() {
        EventRouter.appKey = null
        serve("metrics-key")
        // The initialize result is not checked; only the metric posts it triggers matter here.
        initialize("metrics-key")
        // Parses each post as JSON and keeps it when its first series' metric is
        // madssdk.android.<name>.
        fun posts(name: String) = server.metricPosts.map { Json.parseToJsonElement(it).jsonObject }
            .filter { it["series"]!!.jsonArray[0].jsonObject["metric"]!!.jsonPrimitive.content == "madssdk.android.$name" }
        // All three metrics must arrive before this returns, so each later first() finds a post.
        waitUntil { listOf("techInit", "configResponseSuccess", "configResponseTime").all { posts(it).isNotEmpty() } }

        val post = posts("techInit").first()
        val header = post["header"] as JsonObject
        assertEquals("madssdk", header["app_id"]!!.jsonPrimitive.content)
        // The header tags are checked as raw text for the app's package name.
        assertTrue(header["tags"].toString().contains(context.packageName))
        val series = post["series"]!!.jsonArray[0].jsonObject
        assertEquals("count", series["type"]!!.jsonPrimitive.content)
        // The value is the weight of one sent event: 100 / sample rate.
        assertEquals("1", series["points"]!!.jsonArray[0].jsonObject["value"]!!.jsonPrimitive.content)
        // The response time goes out in microseconds, tagged with the cache flag and the segment.
        val time = posts("configResponseTime").first()["series"]!!.jsonArray[0].jsonObject["points"]!!.jsonArray[0].jsonObject
        // A measured time in microseconds exceeds 1.
        assertTrue(time["value"]!!.jsonPrimitive.content.toInt() > 1)
        // The tags are compared as exact JSON, order included. cached is false because this key
        // was fetched from the server.
        assertEquals("""[{"name":"cached","value":"false"},{"name":"segment","value":"test-segment"}]""", time["tags"].toString())

        // A config with sample rate 0 sends no config response events.
        serve("metrics-off", sampleRate = 0)
        initialize("metrics-off")
        // A fixed 1 s wait is used instead of waitUntil, because the check is that nothing
        // arrives.
        Thread.sleep(1000)
        // Only metrics-key's earlier post exists, so metrics-off, with a sample rate of 0, added
        // none.
        assertEquals(1, posts("configResponseSuccess").size)
    }
}
