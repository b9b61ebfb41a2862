/*
 * Stand-in for Google Mobile Ads' RewardedAdPreloader: keeps a buffer of loaded rewarded ads per
 * ad unit (see AdPreloader).
 */
package com.google.android.gms.ads.rewarded

import com.google.android.gms.ads.preload.AdPreloader

object RewardedAdPreloader : AdPreloader<RewardedAd>({ adUnitId, info -> RewardedAd(adUnitId, info) })
