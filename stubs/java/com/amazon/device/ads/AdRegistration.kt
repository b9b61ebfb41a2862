/*
 * Stand-in for Amazon APS' AdRegistration, and the test control of the Amazon stand-in: it keeps
 * the app key, MRAID settings, logging and testing flags it was told, and holds the slot uuids a
 * test marks to fail (failingSlotUuids: a DTBAdRequest for such a slot answers with an AdError).
 */
package com.amazon.device.ads

import android.content.Context

object AdRegistration {
    var appKey: String? = null
        private set
    var supportedMraidVersions: List<String> = emptyList()
        private set
    var mraidPolicy: MRAIDPolicy? = null
        private set
    var loggingEnabled = false
        private set
    var testingEnabled = false
        private set

    /** Slot uuids whose bid requests fail. */
    val failingSlotUuids: MutableSet<String> = mutableSetOf()

    fun getInstance(appKey: String, context: Context): AdRegistration {
        this.appKey = appKey
        return this
    }

    fun setMRAIDSupportedVersions(versions: Array<String>) {
        supportedMraidVersions = versions.toList()
    }

    fun setMRAIDPolicy(policy: MRAIDPolicy) {
        mraidPolicy = policy
    }

    fun enableLogging(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun enableTesting(enabled: Boolean) {
        testingEnabled = enabled
    }

    fun reset() {
        appKey = null
        supportedMraidVersions = emptyList()
        mraidPolicy = null
        loggingEnabled = false
        testingEnabled = false
        failingSlotUuids.clear()
    }
}
