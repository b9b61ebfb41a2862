/*
 * Stand-in for Google Mobile Ads' PreloadConfiguration: the ad unit, buffer size and request a
 * preloader uses.
 */
package com.google.android.gms.ads.preload

import com.google.android.gms.ads.AdRequest

class PreloadConfiguration private constructor(
    val adUnitId: String,
    val bufferSize: Int,
    val adRequest: AdRequest
) {
    class Builder(private val adUnitId: String) {
        private var size = 1
        private var request = AdRequest.Builder().build()

        fun setBufferSize(bufferSize: Int) = apply { size = bufferSize }
        fun setAdRequest(adRequest: AdRequest) = apply { request = adRequest }
        fun build() = PreloadConfiguration(adUnitId, size, request)
    }
}
