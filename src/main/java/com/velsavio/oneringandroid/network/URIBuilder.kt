/*
 * Builds a java.net.URI from parts set through chainable calls that each return the same builder.
 * setEndpoint parses a whole URI string and feeds its pieces through the same setters, so later
 * calls can override or extend it. tryBuild URL-encodes each part and assembles the string. It
 * logs and returns null if scheme or host is missing or if parsing fails.
 */
package com.velsavio.oneringandroid.network

import com.velsavio.oneringandroid.logger.base.error
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal class URIBuilder {

    private var scheme: String? = null
    private var host: String? = null
    private var port: Int? = null
    private val pathSegments: MutableList<String> = mutableListOf()
    private val queryParameters: MutableMap<String, String> = mutableMapOf()
    private var fragment: String? = null

    fun addPathSegment(segment: String): URIBuilder {
        if (segment.isEmpty()) {
            return this
        }
        // A segment containing slashes becomes several segments. Only a wholly empty input is
        // skipped, so "a//b" still adds an empty middle segment.
        segment.split("/").forEach { pathSegments.add(it) }
        return this
    }

    fun addQueryParameter(name: String, value: String): URIBuilder {
        // A repeated name replaces the earlier value, and the map keeps insertion order in the
        // built query.
        queryParameters[name] = value
        return this
    }

    fun setEndpoint(endpoint: String): URIBuilder {
        try {
            // Inside apply, scheme, host, port, path, query and fragment are the parsed URI's
            // values, while the set and add calls reach this builder.
            URI(endpoint).apply {
                scheme?.let { setScheme(it) }
                host?.let { setHost(it) }
                port.takeIf { it != -1 }?.let { setPort(it) }
                // The leading slash of "/v1/items" yields an empty first piece, which
                // addPathSegment drops.
                path?.let { path -> path.split("/").forEach { addPathSegment(it) } }
                // Only exact name=value pairs survive, so "a=1&flag&b=2=3" keeps just a.
                query?.let { query ->
                    query.split("&")
                        .map { it.split("=") }
                        .filter { it.size == 2 }
                        .forEach { addQueryParameter(it[0], it[1]) }
                }
                fragment?.let { setFragment(it) }
            }
        } catch (e: URISyntaxException) {
            error(NetworkLogger, "Failed parsing endpoint \"$endpoint\": ${e.localizedMessage}")
        }
        return this
    }

    fun setFragment(fragment: String): URIBuilder {
        this.fragment = fragment
        return this
    }

    fun setHost(host: String): URIBuilder {
        this.host = host
        return this
    }

    fun setPort(port: Int?): URIBuilder {
        // Zero or negative ports are ignored and the earlier value is kept, while null clears the
        // port.
        if (port != null && port <= 0) {
            return this
        }
        this.port = port
        return this
    }

    fun setScheme(scheme: String): URIBuilder {
        this.scheme = scheme
        return this
    }

    fun tryBuild(): URI? {
        if (scheme == null) {
            error(NetworkLogger, "Failed building uri, no scheme provided.")
            return null
        }

        if (host == null) {
            error(NetworkLogger, "Failed building uri, no host provided.")
            return null
        }

        try {
            // URLEncoder does form encoding. A space becomes "+" (in a path segment "%20", as a "+"
            // there is a literal plus), and a "/" inside a segment becomes "%2F".
            var uriString = "${scheme!!.urlEncode()}://${host!!.urlEncode()}"

            port?.let { uriString += ":$it" }

            if (pathSegments.isNotEmpty()) {
                uriString += pathSegments.joinToString(prefix = "/", separator = "/") { it.urlEncode().replace("+", "%20") }
            }

            if (queryParameters.isNotEmpty()) {
                uriString += queryParameters.entries.joinToString(prefix = "?", separator = "&") { (key, value) ->
                    "${key.urlEncode()}=${value.urlEncode()}"
                }
            }

            fragment?.let {
                uriString += "#${it.urlEncode()}"
            }

            return URI(uriString)
        } catch (exception: Exception) {
            // Covers URISyntaxException from the URI constructor as well as encoding failures, so
            // the caller gets null instead of an exception.
            error(NetworkLogger, "Failed building uri: ${exception.localizedMessage}")
            return null
        }
    }
}

private fun String.urlEncode() = URLEncoder.encode(this, StandardCharsets.UTF_8.name())
