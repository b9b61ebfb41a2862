package com.velsavio.madsandroidsdk.events.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload shape: one shared header plus the series of metrics it applies to.
 */
@Serializable
data class DatadogModel(
    val header: DatadogHeader,
    @SerialName("series")
    val metrics: List<DatadogSeries>
)
