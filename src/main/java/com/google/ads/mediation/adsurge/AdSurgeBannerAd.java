/*
 * Wraps an AdSurge banner AdView for Google mobile ads mediation. The constructor reads the ad
 * unit id. loadAd creates the view, registers this object as its listener and requests an ad built
 * from the shared config. The SDK then calls back through the listener methods: onAdLoaded hands
 * this object to the load callback and keeps the returned event callback. Later click, impression
 * and dismiss events are forwarded to that callback, and events arriving before a successful load
 * are dropped because it is still null.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.banner.AdView;
import com.adsurge.adn.ads.banner.BannerAdListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

public class AdSurgeBannerAd implements MediationBannerAd, BannerAdListener {
    private final MediationBannerAdConfiguration adConfiguration;

    private final MediationAdLoadCallback loadCallback;

    /**
     * Null until onAdLoaded stores what onSuccess returns; every forwarding listener method checks
     * it before use.
     */
    private MediationBannerAdCallback callback;

    /**
     * Resolved once in the constructor; a null value makes loadAd fail at once without creating a
     * view.
     */
    private final String adUnitId;

    private AdView adView;

    public AdSurgeBannerAd(MediationBannerAdConfiguration adConfiguration,
                           MediationAdLoadCallback loadCallback) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = loadCallback;
        adUnitId = AdSurgeCustomEvent.parseAdUnitId(adConfiguration);
    }

    public void loadAd() {
        Log.i("BannerCustomEvent", "Loading banner ad");
        
        // A null id reports emptyAdUnitIdError and leaves adView null, so getView then returns
        // null.
        if (adUnitId == null) {
            loadCallback.onFailure(AdSurgeErrors.emptyAdUnitIdError());
            return;
        }
        
        Log.d("BannerCustomEvent", "Ad unit ID: " + adUnitId);
        Context context = adConfiguration.getContext();
        adView = new AdView(context, adUnitId);
        // Set before loadAd so the load outcome comes back to onAdLoaded or onAdFailed on this
        // object.
        adView.setListener(this);
                
        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(adConfiguration).build();
        Log.i("BannerCustomEvent", "Requesting banner ad");
        adView.loadAd(adConfig);
    }

    @Override
    public View getView() {
        // Null until loadAd has created the view, and stays null if the id was missing.
        return adView;
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.d("BannerCustomEvent", "Banner ad clicked");
        // A single SDK click is reported as three mediation events in order: click, opened, then
        // left application.
        if (callback != null) {
            callback.reportAdClicked();
            callback.onAdOpened();
            callback.onAdLeftApplication();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.d("BannerCustomEvent", "Banner ad dismissed");
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        Log.e("BannerCustomEvent", "Banner ad failed to load: " + error);
        loadCallback.onFailure(AdSurgeErrors.toAdError(error));
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.d("BannerCustomEvent", "Banner ad impression recorded");
        if (callback != null) {
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        Log.d("BannerCustomEvent", "Banner ad loaded successfully");
        // The cast assumes the load callback was built for banners; the returned callback is what
        // the event methods forward to from here on.
        callback = (MediationBannerAdCallback) loadCallback.onSuccess(this);
    }
}
