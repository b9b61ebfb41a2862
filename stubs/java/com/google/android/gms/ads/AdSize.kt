/*
 * Stand-in for Google Mobile Ads' AdSize: a banner size in dp, the fixed sizes and the large
 * anchored adaptive size (the stand-in's rule: a sixth of the width, between 50 and 90 dp high).
 */
package com.google.android.gms.ads

import android.content.Context
import kotlin.math.roundToInt

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val LEADERBOARD = AdSize(728, 90)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)

        fun getLargeAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width / 6.0).roundToInt().coerceIn(50, 90))
    }
}
