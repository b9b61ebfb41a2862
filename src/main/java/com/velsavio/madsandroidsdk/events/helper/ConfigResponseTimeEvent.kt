/*
 * Routes a config response time as a counter event, together with isCache and segment.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

fun ConfigResponseTimeEvent(time: Double, isCache: Boolean, segment: String) {
    val event = DatadogEventName.ConfigResponseTime
    // Passes a fixed 100. The time is multiplied by a million and truncated by toInt, so 0.0025
    // gives 2500, and values above about 2147.48 clamp to Int.MAX_VALUE.
    val config = DatadogEventBuilder.buildCounterEvent(
        event,
        100,
        isCache,
        segment,
        (time * 1_000_000).toInt()
    )
    EventRouter.routeEvent(DatadogEvent(event, config))
}
