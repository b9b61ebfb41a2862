/*
 * Stand-in for Amazon APS' DTBAdUtil: builds the extras bundle that carries an Amazon slot (and a
 * banner's size) in an AdMob request, read by the APS AdMob custom event.
 */
package com.amazon.device.ads

import android.os.Bundle

object DTBAdUtil {
    fun createAdMobBannerRequestBundle(slotUUID: String, width: Int, height: Int) = Bundle().apply {
        putString("slot_uuid", slotUUID)
        putInt("width", width)
        putInt("height", height)
    }

    fun createAdMobInterstitialRequestBundle(slotUUID: String) = Bundle().apply {
        putString("slot_uuid", slotUUID)
        putBoolean("interstitial", true)
    }
}
