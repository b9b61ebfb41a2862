/*
 * Part of the Google Mobile Ads stand-in shared by InterstitialAd and RewardedAd (no counterpart
 * in the real SDK). Showing plays, on the main thread: showed, impression, the paid event with the
 * unit's revenue from MobileAdsControl, then what the ad kind adds; an ad shows once. close()
 * plays the user's close (it reports dismissed).
 */
package com.google.android.gms.ads

abstract class FullScreenAd internal constructor(
    val adUnitId: String,
    val responseInfo: ResponseInfo
) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    var isShowing = false
        private set
    private var shown = false

    protected fun play(afterPaid: () -> Unit) {
        if (shown) {
            MobileAdsControl.post {
                fullScreenContentCallback?.onAdFailedToShowFullScreenContent(
                    AdError(1, "The ad has already been shown.", MobileAdsControl.ERROR_DOMAIN)
                )
            }
            return
        }
        shown = true
        isShowing = true
        MobileAdsControl.shownAd = this
        MobileAdsControl.post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            fullScreenContentCallback?.onAdImpression()
            onPaidEventListener?.onPaidEvent(MobileAdsControl.adValue(adUnitId))
            afterPaid()
        }
    }

    fun close() {
        if (!isShowing) return
        isShowing = false
        if (MobileAdsControl.shownAd === this) MobileAdsControl.shownAd = null
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}
