/*
 * Sends real requests through HttpHandler.makeRequest to .example hosts that StubServer answers.
 * It GETs a config file from the configs folder, POSTs a JSON body to the metrics path and PUTs a
 * file, then checks the code, content and what the server recorded. It also checks that a path
 * segment containing a space still finds its file. An unknown host must give a response that
 * carries the exception and no code or content.
 */
package com.velsavio.oneringandroid

import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse
import com.velsavio.oneringandroid.network.makeRequest
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class HttpHandlerTest {

    /**
     * Turns the callback into a blocking call. get throws TimeoutException if the callback has not
     * fired within 20 s, whichever thread it fires on.
     */
    private fun send(request: HttpRequest): HttpResponse {
        val result = CompletableFuture<HttpResponse>()
        HttpHandler().makeRequest(request) { result.complete(it) }
        return result.get(20, TimeUnit.SECONDS)
    }

    @Test
    fun getPostAndPutReachTheServer() {
        // configs is a fixed folder reused across runs, so k1.json is rewritten each time. It
        // answers /configs/k1/latest/config-v1.json.
        File(configs, "k1.json").writeText("""{"name": "one"}""")
        val get = send(HttpRequest.Builder().setUrl("https://ads-configs.example/configs/k1/latest/config-v1.json").build())
        assertEquals(200, get.responseCode)
        assertEquals("""{"name": "one"}""", get.content)
        assertTrue(get.isSuccessful())

        // The map body is serialized compactly as {"series":"s"}. The server answers 202 and
        // records that body in metricPosts.
        val post = send(
            HttpRequest.Builder().setUrl("https://metrics.example/client_metrics").addJsonContentTypeHeader()
                .setBody(mapOf("series" to "s")).build()
        )
        assertEquals(202, post.responseCode)
        assertEquals(listOf("""{"series":"s"}"""), server.metricPosts)

        val file = File.createTempFile("upload", ".txt").apply { writeText("file body") }
        // With setFile and no explicit method, the server records a PUT that carries the file's
        // text. A 404 still arrives as a normal response with its JSON content, not as an
        // exception.
        val put = send(HttpRequest.Builder().setUrl("https://backend.example/upload").setFile(file).build())
        assertEquals(404, put.responseCode)
        assertEquals("""{"error": "Not Found"}""", put.content)
        assertTrue("PUT backend.example /upload file body" in server.requests)
    }

    @Test
    fun aPathSegmentWithASpaceReachesItsResource() {
        File(configs, "two words.json").writeText("""{"name": "two"}""")
        // The segments are appended to the /configs path. The 200 shows that "two words" went out
        // encoded and that the server decoded it back to the file name.
        val segments = HttpRequest.HttpRequestUrlParams.Builder().addValue("two words").addValue("latest").addValue("config-v1.json").build()
        val get = send(HttpRequest.Builder().setUrl("https://ads-configs.example/configs").setQueryParams(segments).build())
        assertEquals(200, get.responseCode)
        assertEquals("""{"name": "two"}""", get.content)
    }

    @Test
    fun unreachableHostGivesTheExceptionAndNoCode() {
        // No server answers this host, so the failure comes back inside the response instead of
        // being thrown.
        val response = send(HttpRequest.Builder().setUrl("https://unknown-host.example/x").build())
        assertNull(response.responseCode)
        assertNull(response.content)
        assertTrue(response.exception is UnknownHostException)
    }

    private val configs = File("target/test-configs").apply { mkdirs() }
    private val server = StubServer(configs)

    @Before fun startServer() { server.start() }

    @After fun stopServer() { server.stop() }
}
