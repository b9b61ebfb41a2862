/*
 * Stand-in for Google Mobile Ads' PreloadCallbackV2: hears a preloader's buffer events.
 */
package com.google.android.gms.ads.preload

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.ResponseInfo

abstract class PreloadCallbackV2 {
    open fun onAdPreloaded(adUnitId: String, responseInfo: ResponseInfo?) {}
    open fun onAdFailedToPreload(adUnitId: String, adError: AdError) {}
    open fun onAdsExhausted(adUnitId: String) {}
}
