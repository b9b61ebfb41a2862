/*
 * Loads the LiveOps configuration for one MAds key at a time. load checks the key, stores the
 * callbacks and start time under lock, then launches the fetch on the default dispatcher. The load
 * ends through onLoadSucceeded, onLoadFailed or the coroutine exception handler. Each of these
 * first clears loading under lock and returns if it was already clear, so whichever runs first
 * calls back the caller and later ones do nothing. The remaining members are helpers reachable
 * from the launched fetch: retry pacing, the segment map, building and sending the request,
 * parsing, and a cached copy per key.
 */
package com.velsavio.madsandroidsdk.config

import android.content.Context
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.events.helper.ConfigParseCacheFailEvent
import com.velsavio.madsandroidsdk.events.helper.ConfigParseLiveOpsFailEvent
import com.velsavio.madsandroidsdk.events.helper.ConfigResponseSuccessEvent
import com.velsavio.madsandroidsdk.events.helper.ConfigResponseTimeEvent
import com.velsavio.madsandroidsdk.events.helper.DatadogEventBuilder
import com.velsavio.madsandroidsdk.events.helper.NoConfigReporter
import com.velsavio.madsandroidsdk.parameters.Segmentation
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse
import com.velsavio.oneringandroid.network.makeRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.io.FileNotFoundException
import java.net.URI
import java.util.Timer
import kotlin.random.Random

internal class LiveOpsConfigLoader {

    /**
     * Any uncaught exception in the launched fetch ends the load, as onLoadFailed does, and is
     * reported to the caller as a configuration JSON parse failure.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        synchronized(lock) {
            // The same guard as the success and failure paths: if one of them already ended the
            // load, the exception is dropped rather than reported a second time.
            if (!loading) return@CoroutineExceptionHandler
            loading = false
        }
        timer?.cancel()
        timer = null
        onFailedToLoadConfiguration?.invoke(
            InitializationFailure(
                reason = FailureReason.ConfigurationJsonParseFailure,
                message = "Failed to load the LiveOps configuration"
            )
        )
    }

    /**
     * Key of the current load; it names the cache file when a freshly fetched config is saved.
     */
    private var madsKey: String = ""
    /**
     * Set by each accepted load call; the end points invoke them at most once per load because
     * each first checks and clears loading.
     */
    private var onConfigurationLoaded: (() -> Unit)? = null
    private var onFailedToLoadConfiguration: ((InitializationFailure) -> Unit)? = null
    internal var timer: Timer? = null
    /**
     * Set when a load is accepted; load times in logs and metrics are measured from here.
     */
    private var startTimeMillis: Long = 0L
    @JvmField internal var config: LiveOpsConfig? = null
    /**
     * Text form of the last map built by buildSegments, printed when a load succeeds; null if none
     * was built.
     */
    private var segmentsDescription: String? = null
    /**
     * Reset to 0 by each accepted load; awaitRetryDelay and the failure message both read it.
     */
    internal var attemptCount = 0

    /**
     * In this file every read and write of loading goes through this lock; loading is true from an
     * accepted load until its first end point.
     */
    @JvmField internal val lock = Any()
    @JvmField internal var loading = false

    fun load(
        madsKey: String,
        segmentation: Segmentation?,
        onConfigurationLoaded: () -> Unit,
        onFailedToLoadConfiguration: (InitializationFailure) -> Unit
    ) {
        synchronized(lock) {
            // While a load is in progress this call is a no-op: neither of its callbacks is ever
            // invoked, and the first call's callbacks stay in place.
            if (loading) {
                return
            }
            // An empty key fails at once with InvalidAppKey before loading is set, so a later call
            // with a valid key is still accepted; the callback runs while lock is held.
            if (madsKey.isEmpty()) {
                MediationUtils.log(
                    LogLevel.ERROR,
                    "MAds SDK - LiveOps - Request - Failed to load LiveOps Configuration - The MAds AppKey has no value ❌"
                )
                onFailedToLoadConfiguration(
                    InitializationFailure(
                        reason = FailureReason.InvalidAppKey,
                        message = "The MAds AppKey has no value"
                    )
                )
                return
            }
            loading = true
            attemptCount = 0

            this.madsKey = madsKey
            this.onConfigurationLoaded = onConfigurationLoaded
            this.onFailedToLoadConfiguration = onFailedToLoadConfiguration
            startTimeMillis = System.currentTimeMillis()
        }

        // Each load gets a fresh scope, and an exception escaping the fetch goes to
        // exceptionHandler; a null segmentation is replaced by a default-constructed Segmentation.
        CoroutineScope(Dispatchers.Default + exceptionHandler).launch {
            LiveOpsConfigFetcher(this@LiveOpsConfigLoader, madsKey, segmentation ?: Segmentation()).fetch()
        }
    }

    internal suspend fun awaitRetryDelay(response: HttpResponse) {
        val is429 = response.responseCode == 429
        val maxDelay = if (is429) 30_000L else 5_000L
        // Subtracting one makes an attemptCount of 1 use backoff index 0.
        val exponentialDelay = MediationUtils.calculateExponentialBackoffDelay(attemptCount - 1)
        // The delay is capped at 30 s after HTTP 429 and at 5 s otherwise. For example, a 503 with
        // a backoff of 8000 ms waits 5000 ms plus 0 to 49 ms of jitter.
        val baseDelay =
            if (exponentialDelay <= maxDelay) {
                exponentialDelay
            } else {
                maxDelay
            }
        val delayMillis = baseDelay + Random.nextInt(0, 50)

        MediationUtils.log(
            LogLevel.WARN,
            "MAds SDK - LiveOps - Request - Failed to Retrieve Configuration - Attempt: $attemptCount - HTTP Status: ${response.responseCode ?: ""} - Retrying in ${delayMillis}ms",
        )
        delay(delayMillis)
    }

    internal fun buildSegments(segmentation: Segmentation): Map<String, JsonElement> {
        // Implicit device segments win: a caller segment with the same name is logged and dropped,
        // and any other caller segment is added to the same map.
        val allSegments = DeviceNetworkInfo.getDeviceInfo()
        segmentation.segments?.forEach { (segmentName, segmentValue) ->
            if (allSegments.containsKey(segmentName)) {
                MediationUtils.log(
                    LogLevel.WARN,
                    "MAds SDK - LiveOps - Request - LiveOps user segment '$segmentName' matches an existing implicit segment. Ignoring user provided value",
                )
            } else {
                allSegments[segmentName] = segmentValue
            }
        }
        segmentsDescription = allSegments.toString()
        return allSegments
    }

    fun onLoadFailed() {
        synchronized(lock) {
            // If another end point already finished this load, this failure is ignored.
            if (!loading) return
            loading = false
        }
        timer?.let {
            it.cancel()
            it.purge()
            timer = null
        }
        MediationUtils.log(
            LogLevel.ERROR,
            "MAds SDK - LiveOps - Request - Failed to load LiveOps Configuration - Time: ${MediationUtils.timeIntervalInSeconds(startTimeMillis)}s ❌",
        )

        // The no-config report is sent only when sampling is enabled, on the event builder's own
        // scope.
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch { NoConfigReporter().report() }
        }

        // The count is whatever the attempts reached, giving a message such as "in 3 attempts".
        val errorMessage = "Failed to obtain a configuration in $attemptCount attempts"
        onFailedToLoadConfiguration?.invoke(
            InitializationFailure(
                reason = FailureReason.LiveOpsConfigurationUnavailable,
                message = errorMessage
            )
        )
    }

    fun onLoadSucceeded(config: LiveOpsConfig, cached: Boolean) {
        synchronized(lock) {
            if (!loading) return
            loading = false
        }
        timer?.let {
            it.cancel()
            it.purge()
            timer = null
        }
        val loadTime = MediationUtils.timeIntervalInSeconds(startTimeMillis)
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - LiveOps Configuration Loaded - Load Time: ${loadTime}s - From Cache: $cached ✅")

        // Only network results are written back, so a config read from cache is not rewritten. The
        // file is keyed by the madsKey of this load.
        if (!cached) {
            cacheConfig(madsKey, config)
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - LiveOps - Request - Saved Loaded Configuration to Cache",
            )
        }
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Segmentation - Segments: $segmentsDescription")
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.START_WITH_SEGMENT_NAME,
            config.name,
        )

        // Both metrics carry the cache flag and the config name.
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch { ConfigResponseSuccessEvent(cached, config.name) }
        }
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch { ConfigResponseTimeEvent(loadTime, cached, config.name) }
        }
        // The success callback runs last, after caching and logging.
        onConfigurationLoaded?.invoke()
    }

    companion object {
        internal suspend fun requestConfig(request: HttpRequest): HttpResponse {
            // Turns the callback-based makeRequest into a suspend call that resumes with the
            // response handed to the callback.
            val deferred = CompletableDeferred<HttpResponse>()
            HttpHandler().makeRequest(request) { resp ->
                deferred.complete(resp)
            }
            return deferred.await()
        }

        internal fun parseConfig(response: HttpResponse): LiveOpsConfig? {
            return try {
                val content = response.content
                when {
                    // A missing or empty body yields null without a parse-failure event. A JSON
                    // body of null also yields null, because the target type is nullable.
                    content.isNullOrEmpty() -> null
                    else -> HttpHandler.jsonFormat.decodeFromString<LiveOpsConfig?>(content)
                }
            } catch (e: Exception) {
                // Any decode error is reported and logged, and the caller gets null, just as for
                // an empty body.
                if (DatadogEventBuilder.isSampleEnabled()) {
                    DatadogEventBuilder.scope.value.launch { ConfigParseLiveOpsFailEvent() }
                }
                MediationUtils.log(
                    LogLevel.ERROR,
                    "MAds SDK - LiveOps - Request - Failed to Parse LiveOps Config - Exception: ${e.message} ❌",
                )
                null
            }
        }

        internal fun isLoading(loader: LiveOpsConfigLoader): Boolean {
            // Reading under the loader's lock shows the value last written by load or by an end
            // point.
            synchronized(loader.lock) {
                return loader.loading
            }
        }

        internal fun cacheConfig(madsKey: String, config: LiveOpsConfig) {
            try {
                // Writes to the app-private file "mads_config" plus the key, replacing earlier
                // content. Nothing is written when no context is set, and write errors are only
                // printed.
                MediationUtils.context?.openFileOutput("mads_config$madsKey", Context.MODE_PRIVATE)
                    ?.bufferedWriter()
                    ?.use {
                        it.write(Json.encodeToString(config))
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        internal fun loadCachedConfig(madsKey: String): LiveOpsConfig? {
            // Returns null in three cases: no context is set, no cache file exists for this key
            // (debug log only), or the file cannot be read or decoded (warning plus a sampled
            // event).
            return MediationUtils.context?.let {
                try {
                    val cachedData = it.openFileInput("mads_config$madsKey")
                        .bufferedReader()
                        .use { reader -> reader.readText() }
                    return@let Json.decodeFromString<LiveOpsConfig>(
                        cachedData
                    )
                } catch (e: FileNotFoundException) {
                    MediationUtils.log(
                        LogLevel.DEBUG,
                        "MAds SDK - LiveOps - Request - Cached Config File Not Found - MAdsKey: $madsKey ❌",
                    )
                    return@let null
                } catch (e: Exception) {
                    if (DatadogEventBuilder.isSampleEnabled()) {
                        DatadogEventBuilder.scope.value.launch { ConfigParseCacheFailEvent() }
                    }
                    MediationUtils.log(
                        LogLevel.WARN,
                        "MAds SDK - LiveOps - Request - Failed to Parse Cached Config - MAdsKey: $madsKey ❌",
                    )
                    return@let null
                }
            }
        }

        internal fun buildConfigRequest(
            madsKey: String,
            segments: Map<String, JsonElement>
        ): HttpRequest {
            // The merged segments go as a JSON object in the POST body, and the key is part of the
            // URL path.
            val segmentsStr = JsonObject(segments).toString()
            val url = "https://ads-configs.example/configs/$madsKey/latest/config-v1.json"

            return HttpRequest.Builder()
                .setUri(URI(url))
                .setRequestMethod(HttpHandler.HttpRequestMethod.POST)
                .setBody(segmentsStr)
                .addJsonContentTypeHeader()
                .build()
        }
    }
}
