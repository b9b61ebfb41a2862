package com.velsavio.madsandroidsdk.events.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What every metric post shares: where it comes from and the app's tags.
 */
@Serializable
data class DatadogHeader(
    val environment: String,
    val tags: List<EventTag>,
    val platform: String,
    @SerialName("app_version")
    val appVersion: String,
    @SerialName("app_id")
    val appId: String,
) {
    /**
     * The start of every metric name, e.g. "madssdk.android".
     */
    val metricPrefix: String get() = "$appId.$platform"
}
