/*
 * Every request goes through makeRequest, which picks either the file path or the body path. Both
 * paths end in execute. On a pooled daemon thread, execute opens the connection, applies the
 * method, timeouts and headers, lets send write the payload, reads the code and text, disconnects,
 * and then calls the callback on that same thread. Callbacks therefore run off the main thread.
 * jsonFormat ignores unknown keys, so responses with extra fields still decode.
 */
package com.velsavio.oneringandroid.network

import com.velsavio.oneringandroid.logger.base.error
import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json

/**
 * Runs HttpRequests over java.net on a background thread and hands each HttpResponse to the
 * request's callback there. A failure to connect or read gives a response with the exception and
 * no response code.
 */
class HttpHandler {

    enum class HttpRequestMethod {
        GET, POST, PUT
    }

    internal fun executeRequest(request: HttpRequest, callback: (HttpResponse) -> Unit) {
        execute(request, callback) { connection ->
            request.body?.let { body ->
                connection.doOutput = true
                // The body is written as UTF-8 only when it is present, and doOutput must be set
                // before the output stream is opened.
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
        }
    }

    internal fun executeFileRequest(request: HttpRequest, file: File, callback: (HttpResponse) -> Unit) {
        execute(request, callback) { connection ->
            connection.doOutput = true
            // Fixed-length streaming sends the file without buffering all of it in memory and
            // takes Content-Length from file.length().
            connection.setFixedLengthStreamingMode(file.length())
            connection.outputStream.use { output -> file.inputStream().use { it.copyTo(output) } }
        }
    }

    private fun execute(request: HttpRequest, callback: (HttpResponse) -> Unit, send: (HttpURLConnection) -> Unit) {
        executor.execute {
            val response = try {
                // A null URL becomes an exception so that it takes the same catch path and logging
                // as a network failure.
                val url = request.getURLWithQueryParams() ?: throw IllegalArgumentException("No URL for the request")
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = request.getRequestMethod().name
                    connection.connectTimeout = TIMEOUT_MILLIS
                    connection.readTimeout = TIMEOUT_MILLIS
                    request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    send(connection)
                    val code = connection.responseCode
                    // From code 400 upward, HttpURLConnection's inputStream throws, so the body is
                    // read from errorStream instead. errorStream may be null, which leaves the
                    // text null. For example, a 404 with an error page gives that text with code
                    // 404.
                    val stream = if (code >= HttpURLConnection.HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream
                    HttpResponse(request, stream?.bufferedReader()?.use { it.readText() }, code)
                } finally {
                    // Runs in finally, so the connection is released even when send or the read
                    // throws. The exception then reaches the outer catch.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                error(NetworkLogger, "HttpHandler - Request to ${request.getURL()} failed: ${e.message}")
                // A failure response has no body and no code, only the exception.
                HttpResponse(request, null, null, e)
            }
            // The callback is outside the try, so an exception it throws is not caught here and is
            // not turned into a failure response.
            callback(response)
        }
    }

    companion object {
        /**
         * The limit applies to connecting and to reading, each separately, so one request can take
         * longer than 15 s in total.
         */
        private const val TIMEOUT_MILLIS = 15_000

        /**
         * A cached pool starts threads as needed and reuses idle ones. Its daemon threads do not
         * keep the process's JVM alive.
         */
        private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "HttpHandler").apply { isDaemon = true }
        }

        /** The Json that request bodies are encoded and responses decoded with. */
        val jsonFormat = Json { ignoreUnknownKeys = true }
    }
}

/**
 * The default callback ignores the response.
 */
internal fun HttpHandler.makeRequest(request: HttpRequest, callback: (HttpResponse) -> Unit = {}) {
    // The builder keeps file and body exclusive, so a file request never carries a body.
    val fileRequest = request.getFile()
    if (fileRequest != null) {
        executeFileRequest(request, fileRequest, callback)
    } else {
        executeRequest(request, callback)
    }
}
