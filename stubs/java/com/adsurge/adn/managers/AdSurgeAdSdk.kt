/*
 * Stand-in for the AdSurge SDK's manager (AdSurgeAdSdk): its single instance records each map of
 * information uploaded to it, in order.
 */
package com.adsurge.adn.managers

import java.util.Collections

class AdSurgeAdSdk private constructor() {
    private val uploads = Collections.synchronizedList(mutableListOf<Map<String, Any?>>())

    /** The maps uploaded so far. */
    val uploadedInformation: List<Map<String, Any?>>
        get() = synchronized(uploads) { uploads.toList() }

    fun uploadInformation(information: Map<String, Any?>) {
        uploads.add(information)
    }

    companion object {
        private val instance = AdSurgeAdSdk()

        @JvmStatic
        fun getInstance(): AdSurgeAdSdk = instance
    }
}
