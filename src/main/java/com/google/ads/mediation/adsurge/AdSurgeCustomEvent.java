/*
 * Passes each of the host's four load requests to a new per-format object and starts it at once,
 * so the adapter keeps no ad state between requests. Each format object gets the host's
 * configuration and callback and reports back through that callback. The two static helpers give
 * every format the same way to read the ad unit id and the same base request settings.
 */
package com.google.ads.mediation.adsurge;

import android.text.TextUtils;

import com.adsurge.adn.ads.AdConfig;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.NativeAdMapper;

/**
 * The AdMob mediation adapter for the AdSurge network: each load the host asks for is handed to
 * the format's class, which reports back to the host's callback.
 */
public class AdSurgeCustomEvent extends Adapter {
    /**
     * The key that holds the unit id in the ad source's server parameters; the examples put
     * "example-unit" under it.
     */
    private static final String AD_UNIT_ID_KEY = "ad_unit_id";

    @Override
    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        // A new object for each request, so two loads of one format share nothing.
        new AdSurgeBannerAd(configuration, callback).loadAd();
    }

    @Override
    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        new AdSurgeInterstitialAd(configuration, callback).loadAd();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        new AdSurgeRewardedAd(configuration, callback).loadAd();
    }

    @Override
    public void loadNativeAd(MediationNativeAdConfiguration configuration,
                             MediationAdLoadCallback<NativeAdMapper, MediationNativeAdCallback> callback) {
        new AdSurgeNativeAdLoader(configuration, callback).loadAd();
    }

    /** The ad unit id set in the ad source's server parameters, null when missing or empty. */
    public static String parseAdUnitId(MediationAdConfiguration configuration) {
        String adUnitId = configuration.getServerParameters().getString(AD_UNIT_ID_KEY);
        // getString gives null for a missing key, and isEmpty treats null and "" the same, so both
        // return null and callers need one null check. "example-unit" comes back unchanged.
        return TextUtils.isEmpty(adUnitId) ? null : adUnitId;
    }

    /** The request settings every format shares, taken from the host's configuration. */
    public static AdConfig.Builder buildCommonAdConfig(MediationAdConfiguration configuration) {
        // Returns the builder before it is built, so each format can add its own settings first.
        // Test mode follows the host's test-request flag, which the examples set to true.
        return new AdConfig.Builder().setTestMode(configuration.isTestRequest());
    }
}
