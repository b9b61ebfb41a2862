/*
 * Builds a counter event for a failed cache config parse with Configs.dataDogSampleRate, wraps it
 * in a DatadogEvent and hands it to EventRouter, with no further arguments.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

fun ConfigParseCacheFailEvent() {
    val event = DatadogEventName.ConfigParseCacheFail
    val config = DatadogEventBuilder.buildCounterEvent(
        event,
        Configs.dataDogSampleRate
    )
    EventRouter.routeEvent(DatadogEvent(event, config))
}
