/*
 * Supplies the Amazon interstitial extras bundle for AdMob requests, built from the Amazon ad unit
 * id alone, and reports its format as Interstitial.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.os.Bundle

import com.amazon.device.ads.DTBAdUtil
import com.velsavio.madsandroidsdk.base.AdFormat

class AdMobAmazonInterstitial(override val amazonAdUnitId: String) : AdMobAmazonBaseAd() {
    override val adFormat: AdFormat
        get() = AdFormat.Interstitial

    override fun createRequestBundle(): Bundle {
        return DTBAdUtil.createAdMobInterstitialRequestBundle(
            amazonAdUnitId
        )
    }
}
