/*
 * Builds a single-metric payload from an event's extra parameters and turns it into JSON. toJson
 * calls buildConfig on first use, and buildConfig runs isValid before it fills config, so an event
 * missing a required parameter never gets a config. The serialized string is kept in _json and
 * returned again on later calls.
 */
package com.velsavio.madsandroidsdk.events

import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.models.DatadogHeader
import com.velsavio.madsandroidsdk.events.models.DatadogMetric
import com.velsavio.madsandroidsdk.events.models.DatadogModel
import com.velsavio.madsandroidsdk.events.models.DatadogPoint
import com.velsavio.madsandroidsdk.events.models.DatadogSeries
import com.velsavio.madsandroidsdk.events.models.EventTag
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DatadogEvent(val eventName: DatadogEventName, eventParams: EventParameters): BaseEvent(eventName, eventParams) {

    fun toJson(): String {
        if (config == null) {
            buildConfig()
        }
        // Copied into a local so the null check smart-casts. If isValid failed, config is still
        // null here and toJson returns _json unchanged.
        val currentConfig = config
        if (currentConfig != null && _json.isEmpty()) {
            // With encodeDefaults off, properties still holding their default values are left out
            // of the output.
            val json = Json {
                encodeDefaults = false
            }
            _json = json.encodeToString(currentConfig as DatadogModel)
        }
        return _json
    }
    fun buildConfig() {
        if (isValid()) {
            // Tags are optional and may be null. The !! casts cannot throw, because isValid has
            // just confirmed that Value, Header and Metric have the expected types.
            val point = DatadogPoint(
                extraParameters.parameters[EventKey.Tags] as? List<EventTag>,
                (extraParameters.parameters[EventKey.Value] as? Int)!!
            )
            val header = (extraParameters.parameters[EventKey.Header] as? DatadogHeader)!!
            config = DatadogModel(
                metrics = listOf(
                    DatadogSeries(
                        // Metric name is the header prefix followed by the event name
                        metric = header.metricPrefix + "." + (this.name as DatadogEventName).eventName,
                        points = listOf(point),
                        type = (extraParameters.parameters[EventKey.Metric] as? DatadogMetric)!!
                    )
                ),
                header = header
            )
        }
    }

    /**
     * Checks Header, then Metric, then Value. The first one that is missing or has the wrong type
     * is logged at DEBUG and ends the check; Tags are not required.
     */
    fun isValid(): Boolean {

        if (extraParameters.parameters[EventKey.Header] as? DatadogHeader == null) {
            MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - ${(name as DatadogEventName).eventName} - Param Header can not be null.")
            return false
        }

        if (extraParameters.parameters[EventKey.Metric] as? DatadogMetric == null) {
            MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - ${(name as DatadogEventName).eventName} - Param Metric can not be null.")
            return false
        }

        if (extraParameters.parameters[EventKey.Value] as? Int == null) {
            MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - ${(name as DatadogEventName).eventName} - Param Value can not be null.")
            return false
        }

        return true
    }
}
