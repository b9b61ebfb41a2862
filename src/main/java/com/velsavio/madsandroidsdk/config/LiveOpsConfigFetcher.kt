/*
 * Loads the LiveOps configuration for one config key. Any cached config is applied to Configs at
 * once, and a timer is started that runs a ConfigTimeoutTask for it. A fresh config is then
 * requested from the network in a loop that shares config, timer, attemptCount and loading with
 * the repository. The first response that parses is applied to Configs and handed to
 * onLoadSucceeded, which ends fetch.
 */
package com.velsavio.madsandroidsdk.config

import com.velsavio.madsandroidsdk.events.helper.ConfigParseCacheSuccessEvent
import com.velsavio.madsandroidsdk.events.helper.ConfigRequestEvent
import com.velsavio.madsandroidsdk.events.helper.ConfigResponseFailEvent
import com.velsavio.madsandroidsdk.events.helper.DatadogEventBuilder
import com.velsavio.madsandroidsdk.parameters.Segmentation
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.network.HttpResponse
import java.util.Timer
import kotlinx.coroutines.launch

internal class LiveOpsConfigFetcher(
    private val repository: LiveOpsConfigLoader,
    private val configKey: String,
    private val segmentation: Segmentation,
) {

    suspend fun fetch() {
        val cachedConfig = LiveOpsConfigLoader.loadCachedConfig(configKey)
        if (cachedConfig != null) {
            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - Cached Configuration Fetched ✅")
            Configs.configure(cachedConfig)
            if (DatadogEventBuilder.isSampleEnabled()) {
                DatadogEventBuilder.scope.value.launch { ConfigParseCacheSuccessEvent() }
            }

            val cacheTimer = Timer()
            // The cached settings give the timeout in seconds, stored here in milliseconds: 3
            // becomes 3000, and a missing value gives 10000.
            val timeout = cachedConfig.sdkSettings.configTimeoutSeconds?.let { (it * 1000).toLong() } ?: 10000L
            cacheTimer.schedule(ConfigTimeoutTask(repository, cachedConfig), timeout)

            repository.timer = cacheTimer
        }

        // This is assigned even when null, so the hasCache check further down sees whether a cache
        // was present.
        repository.config = cachedConfig

        // Segments are built once and reused by every request attempt.
        val segments = repository.buildSegments(segmentation)

        // Repeats until a response parses or the loader stops reporting loading. attemptCount
        // lives on the repository, whose load resets it.
        while (true) {
            repository.attemptCount++
            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - Requesting Configuration - Attempt: ${repository.attemptCount}")

            if (DatadogEventBuilder.isSampleEnabled()) {
                DatadogEventBuilder.scope.value.launch { ConfigRequestEvent() }
            }

            val request = LiveOpsConfigLoader.buildConfigRequest(configKey, segments)

            lateinit var rawConfig: HttpResponse

            LiveOpsConfigLoader.requestConfig(request).let { response ->
                LiveOpsConfigLoader.parseConfig(response)?.let { config ->
                    MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - LiveOps Configuration Fetched ✅")
                    Configs.configure(config)
                    repository.onLoadSucceeded(config, false)
                    return
                }
                // Keeps the unparsed response so awaitRetryDelay can base its wait on it.
                rawConfig = response
            }

            // loading is read under the repository lock; the failure event and the retry delay
            // happen only while a load is still marked in progress.
            val loading = synchronized(repository.lock) { repository.loading }
            if (loading) {
                val hasCache = repository.config != null
                if (DatadogEventBuilder.isSampleEnabled()) {
                    DatadogEventBuilder.scope.value.launch { ConfigResponseFailEvent(hasCache) }
                }
                repository.awaitRetryDelay(rawConfig)
            }

            if (!LiveOpsConfigLoader.isLoading(repository)) break
        }
    }
}
