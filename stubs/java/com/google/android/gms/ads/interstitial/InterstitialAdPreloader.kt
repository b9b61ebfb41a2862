/*
 * Stand-in for Google Mobile Ads' InterstitialAdPreloader: keeps a buffer of loaded interstitials
 * per ad unit (see AdPreloader).
 */
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.preload.AdPreloader

object InterstitialAdPreloader : AdPreloader<InterstitialAd>({ adUnitId, info -> InterstitialAd(adUnitId, info) })
