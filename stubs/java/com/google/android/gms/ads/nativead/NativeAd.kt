/*
 * Stand-in for Google Mobile Ads' native ad: only its Image type, a native asset image that an
 * adapter supplies (drawable, scale, uri).
 */
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import android.net.Uri

abstract class NativeAd {
    abstract class Image {
        abstract fun getDrawable(): Drawable?

        abstract fun getScale(): Double

        abstract fun getUri(): Uri?
    }
}
