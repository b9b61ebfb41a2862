package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

/**
 * Reporter used to signal that technical initialization of the SDK has occurred.
 */
internal class TechInitReporter {

    /**
     * Sends a tech-init counter event to the event router.
     */
    fun report() {
        // Unlike the sibling reporters, this never reads Configs.dataDogSampleRate, so the rate
        // here stays at 100 whatever Configs holds.
        val dataDogEvent = DatadogEvent(
            eventName = DatadogEventName.TechInit,
            // Tech init is always reported with a fixed sample rate of 100
            eventParams = DatadogEventBuilder.buildCounterEvent(
                DatadogEventName.TechInit,
                100
            )
        )
        // Each call routes a new event; nothing here stops repeat reports.
        EventRouter.routeEvent(dataDogEvent)
    }
}
