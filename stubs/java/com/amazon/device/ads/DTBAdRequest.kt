/*
 * Stand-in for Amazon APS' DTBAdRequest: a bid request for ad sizes (slots) of an ad network.
 * loadAd answers its DTBAdCallback on the main thread with a DTBAdResponse for the sizes, or with
 * an AdError when no size is set or a slot is in AdRegistration.failingSlotUuids.
 */
package com.amazon.device.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class DTBAdRequest(context: Context, adNetworkInfo: DTBAdNetworkInfo) {
    private var sizes = listOf<DTBAdSize>()

    fun setSizes(vararg sizes: DTBAdSize) {
        this.sizes = sizes.toList()
    }

    fun loadAd(callback: DTBAdCallback) {
        val sizes = sizes
        // This stub answers from fixed rules on the main looper, with no bid fetched, while the
        // real APS SDK requests the bid over the network.
        Handler(Looper.getMainLooper()).post {
            val failingSlot = sizes.firstOrNull { it.slotUUID in AdRegistration.failingSlotUuids }
            when {
                sizes.isEmpty() -> callback.onFailure(AdError("No ad size set"))
                failingSlot != null -> callback.onFailure(AdError("No bid for slot ${failingSlot.slotUUID}"))
                else -> callback.onSuccess(DTBAdResponse(sizes))
            }
        }
    }
}
