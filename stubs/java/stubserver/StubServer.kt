/*
 * Stand-in for the three servers that the SDK names: the LiveOps config server
 * (https://ads-configs.example), the metrics server (https://metrics.example) and the backend
 * (https://backend.example). One HTTPS server on 127.0.0.1:443 answers for all of them; the JVM
 * reaches it through -Djdk.net.hosts.file and trusts its key through -Djavax.net.ssl.trustStore
 * (pom.xml sets both).
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Serves `<configDir>/<key>.json` for `/configs/<key>/latest/config-v1.json` (404 for an unknown
 * key), records each metrics post, and answers the network-history POST (400 with an error body
 * when a field is missing).
 */
class StubServer(private val configDir: File, private val port: Int = 443) {

    /** Bodies posted to https://metrics.example/client_metrics, in arrival order. */
    val metricPosts: MutableList<String> = CopyOnWriteArrayList()

    /** Bodies accepted by https://backend.example/v1/network/history, in arrival order. */
    val historyPosts: MutableList<String> = CopyOnWriteArrayList()

    /** "METHOD host path body" of every request, in arrival order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    private var server: HttpsServer? = null

    fun start(): StubServer {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        val sslContext = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }

        server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':') ?: ""
        val path = exchange.requestURI.path
        val body = exchange.requestBody.bufferedReader().use { it.readText() }
        requests += "${exchange.requestMethod} $host $path $body"

        val config = CONFIG_PATH.matchEntire(path)
        when {
            host == "ads-configs.example" && config != null -> {
                val file = File(configDir, "${config.groupValues[1]}.json")
                if (file.isFile) respond(exchange, 200, file.readText()) else respond(exchange, 404, """{"error": "Not Found"}""")
            }
            host == "metrics.example" && path == "/client_metrics" && exchange.requestMethod == "POST" -> {
                metricPosts += body
                respond(exchange, 202, """{"status": "ok"}""")
            }
            host == "backend.example" && path == "/v1/network/history" && exchange.requestMethod == "POST" -> {
                val fields = try {
                    Json.parseToJsonElement(body).jsonObject
                } catch (e: Exception) {
                    JsonObject(emptyMap())
                }
                val missing = HISTORY_FIELDS.filter { it !in fields }
                if (missing.isEmpty()) {
                    historyPosts += body
                    respond(exchange, 201, """{"status": "registered"}""")
                } else {
                    respond(exchange, 400, """{"error": "Bad Request", "details": "missing field: ${missing.joinToString()}"}""")
                }
            }
            else -> respond(exchange, 404, """{"error": "Not Found"}""")
        }
    }

    private fun respond(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private companion object {
        val CONFIG_PATH = Regex("/configs/([^/]+)/latest/config-v1\\.json")
        val HISTORY_FIELDS = listOf("user_id", "device_id", "bundle_id", "platform", "ad_network_ids")
    }
}
