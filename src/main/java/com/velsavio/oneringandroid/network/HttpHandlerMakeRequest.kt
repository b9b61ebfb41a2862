package com.velsavio.oneringandroid.network

internal fun HttpHandler.makeRequest(request: HttpRequest, callback: (HttpResponse) -> Unit = {}) {
    // The builder keeps file and body exclusive, so a file request never carries a body.
    val fileRequest = request.getFile()
    if (fileRequest != null) {
        executeFileRequest(request, fileRequest, callback)
    } else {
        executeRequest(request, callback)
    }
}
