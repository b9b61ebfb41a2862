/*
 * Stand-in for Google Mobile Ads' native ad mapper: an adapter sets the network ad's assets on it,
 * the host reads them, and the host hands the views it shows them in to trackViews.
 */
package com.google.android.gms.ads.mediation

import android.view.View
import com.google.android.gms.ads.nativead.NativeAd

open class NativeAdMapper {
    var headline: String? = null
    var body: String? = null
    var callToAction: String? = null
    var icon: NativeAd.Image? = null
    var images: List<NativeAd.Image> = emptyList()
    var mediaView: View? = null
    var hasVideoContent = false
    var adChoicesContent: View? = null
    var overrideClickHandling = false
    var overrideImpressionRecording = false

    @JvmSuppressWildcards
    open fun trackViews(containerView: View, clickableAssetViews: Map<String, View>, nonClickableAssetViews: Map<String, View>) {}

    open fun untrackView(view: View) {}
}
