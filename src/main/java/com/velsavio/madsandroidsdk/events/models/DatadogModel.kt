package com.velsavio.madsandroidsdk.events.models

import kotlinx.serialization.Serializable

/**
 * Payload shape: one shared header plus the batch of events it applies to.
 */
@Serializable
data class DatadogModel(
    val global: DatadogHeader,
    val events: List<BaseEvent>
)
