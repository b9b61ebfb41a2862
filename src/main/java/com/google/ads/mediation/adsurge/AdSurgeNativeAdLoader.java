/*
 * Loads an AdSurge native ad for mediation. loadAd builds the SDK NativeAd and requests it with
 * this object as listener, and onAdLoaded wraps the loaded ad in an AdSurgeNativeAdMapper that it
 * hands to the load callback. The event callback returned from onSuccess then receives clicks,
 * impressions and dismissals. Before that callback exists, only load failures and show failures
 * are reported, both through the load callback.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.nativead.NativeAd;
import com.adsurge.adn.ads.nativead.NativeAdListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;

public class AdSurgeNativeAdLoader implements NativeAdListener {

    private final MediationNativeAdConfiguration configuration;
    private final MediationAdLoadCallback loadCallback;
    /**
     * Null until onAdLoaded; onAdShowFailed also uses it to tell whether the load has already
     * succeeded.
     */
    private MediationNativeAdCallback callback;
    private final String adUnitId;

    /**
     * The mapper reads its assets and registers views on this same instance.
     */
    private com.adsurge.adn.ads.nativead.NativeAd nativeAd;

    public AdSurgeNativeAdLoader(MediationNativeAdConfiguration configuration,
        MediationAdLoadCallback loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
        this.adUnitId = AdSurgeCustomEvent.parseAdUnitId(configuration);
    }

    public void loadAd() {
        Log.i("NativeCustomEvent", "Loading native ad");
        
        // A null id fails the load at once with emptyAdUnitIdError.
        if (adUnitId == null) {
            loadCallback.onFailure(AdSurgeErrors.emptyAdUnitIdError());
            return;
        }
        
        Log.d("NativeCustomEvent", "Ad unit ID: " + adUnitId);
        Context context = configuration.getContext();
        nativeAd = new NativeAd(context, adUnitId);
        
        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(configuration).build();
        Log.i("NativeCustomEvent", "Requesting native ad");
        nativeAd.loadAd(adConfig, this);
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.d("NativeCustomEvent", "Native ad clicked");
        if (callback != null) {
            callback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.d("NativeCustomEvent", "Native ad dismissed");
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        Log.e("NativeCustomEvent", "Native ad failed to load: " + error);
        loadCallback.onFailure(AdSurgeErrors.toAdError(error));
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.d("NativeCustomEvent", "Native ad impression recorded");
        if (callback != null) {
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        Log.d("NativeCustomEvent", "Native ad loaded successfully");
        // The mapper gets the configuration's context to build its media and AdChoices views, and
        // it uses the nativeAd field rather than the ad argument.
        AdSurgeNativeAdMapper mapper = new AdSurgeNativeAdMapper(configuration.getContext(), nativeAd);
        callback = (MediationNativeAdCallback) loadCallback.onSuccess(mapper);
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        Log.e("NativeCustomEvent", "Native ad failed to show: " + error);
        // Only a load that has not succeeded yet may still fail.
        if (callback == null) {
            // After a successful load the error is only logged, because onSuccess has already been
            // called on the load callback.
            loadCallback.onFailure(AdSurgeErrors.toAdError(error));
        }
    }
}
