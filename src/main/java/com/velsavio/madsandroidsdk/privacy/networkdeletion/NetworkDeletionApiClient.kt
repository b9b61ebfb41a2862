/*
 * Posts a register-history request to the backend as JSON and suspends until the callback-based
 * HTTP handler returns a response.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse
import com.velsavio.oneringandroid.network.makeRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.net.URI

internal class NetworkDeletionApiClient {
    /**
     * Response keys that have no matching field are ignored, and fields left at their default
     * values are still written into the body.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    internal suspend fun registerHistory(request: RegisterHistoryRequest): HttpResponse {
        val requestBody = json.encodeToString(request)

        val httpRequest = HttpRequest.Builder()
            .setUri(URI("https://backend.example/v1/network/history"))
            .setRequestMethod(HttpHandler.HttpRequestMethod.POST)
            .setBody(requestBody)
            .addJsonContentTypeHeader()
            .build()

        // Bridges the callback to a coroutine: await suspends until the callback completes the
        // deferred, so the caller stays suspended if the callback never runs.
        val deferred = CompletableDeferred<HttpResponse>()
        // A new handler is created for each call.
        val httpHandler = HttpHandler()
        httpHandler.makeRequest(httpRequest) { response ->
            deferred.complete(response)
        }

        return deferred.await()
    }
}
