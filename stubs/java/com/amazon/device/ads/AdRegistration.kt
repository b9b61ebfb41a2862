/*
 * Stand-in for Amazon APS' AdRegistration, and the test control of the Amazon stand-in: it keeps
 * the app key it was told (the MRAID settings, logging and testing flags are taken and not kept),
 * and holds the slot uuids a test marks to fail (failingSlotUuids: a DTBAdRequest for such a slot
 * answers with an AdError).
 */
package com.amazon.device.ads

import android.content.Context

object AdRegistration {
    var appKey: String? = null
        private set

    /** Slot uuids whose bid requests fail. */
    val failingSlotUuids: MutableSet<String> = mutableSetOf()

    fun getInstance(appKey: String, context: Context): AdRegistration {
        this.appKey = appKey
        return this
    }

    /**
     * These setters and the two flag setters below do nothing in this stub, while the real APS SDK
     * applies the MRAID, logging and testing settings.
     */
    fun setMRAIDSupportedVersions(versions: Array<String>) {
    }

    fun setMRAIDPolicy(policy: MRAIDPolicy) {
    }

    fun enableLogging(enabled: Boolean) {
    }

    fun enableTesting(enabled: Boolean) {
    }
}
