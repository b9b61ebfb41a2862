/*
 * Describes one HTTP call: an optional id, headers, a target URI, either a text body or a file,
 * and a method. The nested Builder collects these in any order. build resolves the URI, preferring
 * an explicitly set URI over a URL string extended with path values and query pairs through
 * URIBuilder, and defaults the method to GET. Body and file exclude each other: setting one clears
 * the other and forces POST or PUT. The companion's getBodyString repeats the generic body
 * conversion for callers that need only the string.
 */
package com.velsavio.oneringandroid.network

import com.velsavio.oneringandroid.logger.base.error
import com.velsavio.oneringandroid.network.HttpHandler.HttpRequestMethod
import java.io.File
import java.net.URI
import java.net.URL
import kotlinx.serialization.encodeToString

class HttpRequest
private constructor(
    val requestId: String?,
    internal val httpHeader: HttpHeader,
    internal val uri: URI?,
    internal val body: String?,
    private val file: File?,
    val method: HttpRequestMethod
) {
    // Each read copies the current map out of httpHeader, so headers added later to that same
    // HttpHeader instance show up on the next read.
    val headers: Map<String, String>
        get() = httpHeader.getHeaders()

    val bodyString: String? get() = body

    fun getURI(): URI? = uri

    fun getURL(): String = uri.toString()

    internal fun getRequestMethod() = method
    internal fun getFile() = file

    // Logs and returns null only when no URI was resolved. URI.toURL can still throw for a URI
    // that is not absolute.
    internal fun getURLWithQueryParams(): URL? {
        return uri?.toURL() ?: run {
            error(NetworkLogger, "HttpRequest - Unable to create the URL instance with the given information.")
            null
        }
    }

    // values become path segments in list order, and params become query pairs; a repeated param
    // name keeps only its last value.
    class HttpRequestUrlParams private constructor(internal val values: List<String>, internal val params: Map<String, String>) {

        class Builder {
            private val params: MutableMap<String, String> = mutableMapOf()
            private val values: MutableList<String> = mutableListOf()

            fun addParam(name: String, value: String): Builder {
                params[name] = value
                return this
            }

            fun addValue(value: String): Builder {
                values.add(value)
                return this
            }

            fun build(): HttpRequestUrlParams = HttpRequestUrlParams(values, params)
        }
    }

    class Builder {
        private var requestMethod: HttpRequestMethod? = null

        private var requestId: String? = null

        private var httpHeader = HttpHeader()

        private var url: String? = null
        private var uri: URI? = null
        private var body: String? = null
        private var file: File? = null

        private var queryParams: HttpRequestUrlParams? = null

        fun setRequestId(requestId: String) = apply {
            this.requestId = requestId
        }

        fun setHttpHeader(httpHeader: HttpHeader) = apply { this.httpHeader = httpHeader }

        fun setUri(uri: URI?) = apply {
            this.uri = uri
        }

        fun setUrl(urlStr: String?) = apply {
            this.url = urlStr
        }

        fun setQueryParams(queryParams: HttpRequestUrlParams) = apply { this.queryParams = queryParams }

        fun setRequestMethod(requestMethod: HttpRequestMethod) = apply { this.requestMethod = requestMethod }

        inline fun <reified T> setBody(body: T): Builder = apply {
            var bodyString: String? = null
            // A String argument is used verbatim, because JSON encoding would wrap it in quotes.
            // If serialization fails, the error is logged and null is passed on, so the String
            // overload leaves body, file and method untouched.
            if (T::class == String::class) {
                bodyString = body as String
            } else {
                try {
                    bodyString = HttpHandler.jsonFormat.encodeToString(body)
                } catch (e: Exception) {
                    _internalLogBodyError { "HttpRequest - Invalid body object. The serialization has failed. - Object: $body" }
                }
            }

            setBody(bodyString)
        }

        /**
         * The forced POST holds only until the next setRequestMethod call, so calling it after
         * setBody overrides POST. A null body clears the stored body but keeps any file and
         * method.
         */
        fun setBody(body: String?) = apply {
            this.body = body

            if (body != null) {
                this.file = null

                // A body forces the POST method
                setRequestMethod(HttpRequestMethod.POST)
            }
        }

        /**
         * The forced PUT can likewise be overridden by a later setRequestMethod; a null file
         * leaves body and method unchanged.
         */
        fun setFile(file: File?) = apply {
            this.file = file

            if (file != null) {
                this.body = null

                // A file forces the PUT method
                setRequestMethod(HttpRequestMethod.PUT)
            }
        }

        fun addAuthenticationBasicHeader(username: String, password: String) = apply { httpHeader.addAuthenticationBasic(username, password) }
        fun addJsonContentTypeHeader() = apply { httpHeader.addJsonContentType() }
        fun addHeader(name: String, value: String) = apply { httpHeader.addHeader(name, value) }

        /**
         * An explicit uri wins and the url and queryParams are then ignored. With neither set, the
         * request carries a null URI. Path values are added before query pairs.
         */
        fun build(): HttpRequest {
            var internalUri = uri
            if (internalUri == null) {
                url?.let {
                    val uriBuilder = URIBuilder()
                    uriBuilder.setEndpoint(it)
                    queryParams?.let { query ->
                        query.values.forEach { value ->
                            uriBuilder.addPathSegment(value)
                        }

                        query.params.forEach { (key, value) ->
                            uriBuilder.addQueryParameter(key, value)
                        }
                    }
                    internalUri = uriBuilder.tryBuild()
                }
            }

            return HttpRequest(requestId, httpHeader, internalUri, body, file, method = requestMethod ?: HttpRequestMethod.GET)
        }
    }

    companion object {
        /**
         * Public because the public inline functions call it, and a public inline body can reach
         * only public members.
         */
        fun _internalLogBodyError(messageProvider: () -> String) {
            error(NetworkLogger, messageProvider.invoke())
        }

        /**
         * Same conversion as the generic setBody, but it returns the string without touching a
         * builder; null means serialization failed.
         */
        inline fun <reified T> getBodyString(body: T): String? {
            var bodyString: String? = null
            if (T::class == String::class) {
                bodyString = body as String
            } else {
                try {
                    bodyString = HttpHandler.jsonFormat.encodeToString(body)
                } catch (e: Exception) {
                    _internalLogBodyError { "HttpRequest - Invalid body object. The serialization has failed. - Object: $body" }
                }
            }

            return bodyString
        }
    }
}
