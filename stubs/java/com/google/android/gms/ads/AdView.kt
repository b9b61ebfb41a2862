/*
 * Stand-in for Google Mobile Ads' AdView: a banner View that loads for its ad unit, reports
 * loaded or failed to its AdListener, then reports the impression and pays through its
 * OnPaidEventListener once loaded and shown (attached, it and its parents visible). A click
 * reports clicked and opened.
 */
package com.google.android.gms.ads

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    private var size: AdSize? = null
    private var onPaidEventListener: OnPaidEventListener? = null
    private var impressionReported = false
    private var destroyed = false

    init {
        setOnClickListener {
            adListener?.onAdClicked()
            adListener?.onAdOpened()
        }
    }

    fun setAdSize(adSize: AdSize) {
        size = adSize
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        onPaidEventListener = listener
    }

    fun loadAd(adRequest: AdRequest) {
        // Neither the ad size nor the ad unit id is checked here, while the real AdView throws
        // IllegalStateException when either is unset at loadAd.
        MobileAdsControl.load(adUnitId, adRequest, { info ->
            if (!destroyed) {
                responseInfo = info
                impressionReported = false
                adListener?.onAdLoaded()
                reportImpression()
            }
        }, { error -> if (!destroyed) adListener?.onAdFailedToLoad(error) })
    }

    fun destroy() {
        destroyed = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        reportImpression()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        reportImpression()
    }

    private fun reportImpression() {
        if (responseInfo == null || impressionReported || destroyed || !isShown) return
        impressionReported = true
        adListener?.onAdImpression()
        onPaidEventListener?.onPaidEvent(MobileAdsControl.adValue(adUnitId))
    }
}
