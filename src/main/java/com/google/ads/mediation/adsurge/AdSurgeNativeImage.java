/*
 * Describes a native ad image to the mediation layer only by URI and scale. The URL is parsed once
 * in the constructor, and getDrawable returns null, so the image is not supplied as a drawable.
 */
package com.google.ads.mediation.adsurge;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdSurgeNativeImage extends NativeAd.Image {
    private final Uri uri;
    private final double scale;

    public  AdSurgeNativeImage(String url, double scale) {
        uri = Uri.parse(url);
        this.scale = scale;
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }

    @Override
    public double getScale() {
        return scale;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
