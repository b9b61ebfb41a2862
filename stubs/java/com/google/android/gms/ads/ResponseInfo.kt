/*
 * Stand-in for Google Mobile Ads' ResponseInfo and AdapterResponseInfo: which adapter served an
 * ad and the id of its ad source.
 */
package com.google.android.gms.ads

/**
 * Lacks the SDK's response id and its list of adapter responses.
 */
class ResponseInfo(
    val mediationAdapterClassName: String?,
    val loadedAdapterResponseInfo: AdapterResponseInfo?
)

class AdapterResponseInfo(val adSourceId: String)
