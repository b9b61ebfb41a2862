/*
 * Stand-in for Google Mobile Ads' LoadAdError: an AdError of a failed load, with the response info
 * of the request.
 */
package com.google.android.gms.ads

class LoadAdError(
    code: Int,
    message: String,
    domain: String,
    cause: AdError?,
    val responseInfo: ResponseInfo?
) : AdError(code, message, domain, cause)
