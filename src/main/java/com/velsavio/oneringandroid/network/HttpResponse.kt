package com.velsavio.oneringandroid.network

import kotlinx.serialization.decodeFromString

data class HttpResponse(
    val request: HttpRequest,
    val content: String?,
    val responseCode: Int?,
    val exception: Exception? = null,
) {
    val requestId: String?
        get() = request.requestId

    /**
     * When try to get the response as a String,
     * if you don't refer the generic type T with String::class
     * it may be used the jsonFormat serialization which adds a double quote to the String response.
     * */
    inline fun <reified T> getResponse(): T? {
        // Null content gives null, and so does empty content for non-String types. A malformed
        // payload makes decodeFromString throw.
        return content?.let {
            if (T::class == String::class) {
                content as T
            } else if (content.isNotEmpty()) {
                HttpHandler.jsonFormat.decodeFromString<T?>(content)
            } else {
                null
            }
        }
    }

    /**
     * A null code counts as failure. Only codes 200 through 299 succeed.
     */
    fun isSuccessful(): Boolean = responseCode?.let { it in 200..299 } ?: false
}
