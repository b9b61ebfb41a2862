/*
 * Stand-in for AppLovin MAX's MaxAdFormat: the banner and MREC formats and their adaptive size in dp
 * (a banner's height follows the width, 50 to 90; an MREC is 250 high).
 */
package com.applovin.mediation

import android.content.Context
import android.util.Size

enum class MaxAdFormat {
    BANNER, MREC;

    fun getAdaptiveSize(width: Int, context: Context): Size =
        Size(width, if (this == MREC) 250 else (width * 50 / 320).coerceIn(50, 90))
}
