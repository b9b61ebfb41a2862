/*
 * Holds the registered reporters and the shared app key, and forwards each event to the Datadog
 * reporter after a per-event sampling check.
 */
package com.velsavio.madsandroidsdk.events.reporter

import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.EventKey
import kotlin.random.Random

object EventRouter {
    val handlers = mutableMapOf<ReporterType, Reporter>()
    var appKey : String? = null

    fun routeEvent(event: DatadogEvent) {
        val handler = handlers[ReporterType.DataDogEvent]
        if (handler != null) {
            // A missing or non-Int rate counts as 100. With rate 25, nextInt gives 0..99, so about
            // 25 in 100 events pass; a rate of 0 or less sends none.
            val sampleRate = event.extraParameters.parameters[EventKey.SampleRate] as? Int ?: 100
            if (sampleRate > 0 && Random.nextInt(0, 100) < sampleRate) {
                (handler as DatadogReporter).report(event)
            }
        }
    }
}
