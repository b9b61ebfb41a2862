/*
 * Serializes a DatadogEvent to JSON and sends it in a request to one fixed metrics URI through an
 * HttpHandler. The handler and the URI are each created on first use, so constructing a reporter
 * sets up nothing.
 */
package com.velsavio.madsandroidsdk.events.reporter

import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.makeRequest
import java.net.URI

class DatadogReporter : Reporter {

    private val httpHandler by lazy {
        createHttpHandler()
    }

    private val metricsUri by lazy {
        createMetricsUri()
    }

    private fun createHttpHandler(): HttpHandler = HttpHandler()

    private fun createMetricsUri(): URI = URI("https://metrics.example/client_metrics")

    fun report(baseEvent: DatadogEvent) {
        val payload = baseEvent.toJson()
        // An event that serializes to an empty string is dropped instead of being sent as an empty
        // body.
        if (payload.isNotEmpty()) {
            val httpRequest = HttpRequest.Builder()
                .addJsonContentTypeHeader()
                .setUri(metricsUri)
                .setBody(payload)
                .build()
            httpHandler.makeRequest(httpRequest)
        }
    }
}
