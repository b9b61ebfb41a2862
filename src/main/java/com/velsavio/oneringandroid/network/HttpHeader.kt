package com.velsavio.oneringandroid.network

import android.util.Base64

class HttpHeader {
    private val headers: MutableMap<String, String> = mutableMapOf()

    /** Returns the stored headers. */
    internal val header: Map<String, String>
        get() = headers

    /** Adds a name-value pair to the request headers. Returns the updated header map. */
    fun addHeader(name: String, value: String): Map<String, String> {
        // A repeated name replaces the earlier value. The backing map itself is returned, so later
        // additions show through it.
        headers[name] = value
        return headers
    }

    /** Adds basic authentication to the request headers. Returns the updated header map. */
    fun addAuthenticationBasic(username: String, password: String): Map<String, String> {
        headers["Authorization"] = Credentials.basic(username, password)
        return headers
    }

    /** Adds Accept application/json to the request headers. Returns the updated header map. */
    fun addJsonAccept(): Map<String, String> {
        headers["Accept"] = "application/json"
        return headers
    }

    /** Adds Content-Type application/json; charset=utf-8 to the request headers. Returns the updated header map. */
    fun addJsonContentType(): Map<String, String> {
        headers["Content-Type"] = "application/json; charset=utf-8"
        return headers
    }

    /** Returns a copy of the current headers. */
    fun getHeaders(): Map<String, String> = headers.toMap()

    object Credentials {

        fun basic(username: String, password: String): String {
            val credentials = "$username:$password"
            // NO_WRAP keeps the value on one line, as a header needs. Latin-1 bytes turn
            // characters outside it into '?'. For example, "a:b" gives "Basic YTpi".
            return "Basic " + Base64.encodeToString(credentials.toByteArray(Charsets.ISO_8859_1), Base64.NO_WRAP)
        }
    }
}
