package com.velsavio.madsandroidsdk.events.models

import kotlinx.serialization.Serializable

/**
 * One metric with its points.
 */
@Serializable
data class DatadogSeries(
    val metric: String,
    val points: List<DatadogPoint>,
    val type: DatadogMetric,
)

/**
 * One counted value with the tags it is counted under.
 */
@Serializable
data class DatadogPoint(
    val tags: List<EventTag>?,
    val value: Int,
)
