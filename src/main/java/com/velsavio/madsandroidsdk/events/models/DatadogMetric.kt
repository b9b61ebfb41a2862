/*
 * Counter is the only entry. It serializes as "count", the type written into each series.
 */
package com.velsavio.madsandroidsdk.events.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The metric type of a series.
 */
@Serializable
enum class DatadogMetric {
    @SerialName("count")
    Counter,
}
