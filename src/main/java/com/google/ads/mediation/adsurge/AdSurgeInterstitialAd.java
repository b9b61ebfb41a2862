/*
 * Adapts an AdSurge InterstitialAd to a mediation interstitial. loadAd creates the SDK ad and
 * passes this object as listener with the load request; onAdLoaded hands this object to the load
 * callback and keeps the returned event callback. showAd later displays the ad if the SDK still
 * reports it valid. Load failures go to the load callback, while show failures, clicks,
 * impressions and dismissals go to the event callback once it exists. loadAd must run before
 * showAd, otherwise interstitialAd is null and showAd takes the noAdsError branch.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.interstitial.InterstitialAd;
import com.adsurge.adn.ads.interstitial.InterstitialAdListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class AdSurgeInterstitialAd implements MediationInterstitialAd, InterstitialAdListener {
    private final MediationInterstitialAdConfiguration adConfiguration;

    private final MediationAdLoadCallback loadCallback;

    /**
     * Set by onAdLoaded; stays null after a failed load, so later events and show failures are
     * then only logged.
     */
    private MediationInterstitialAdCallback callback;

    private final String adUnitId;

    private InterstitialAd interstitialAd;

    public AdSurgeInterstitialAd(MediationInterstitialAdConfiguration adConfiguration,
                                 MediationAdLoadCallback loadCallback) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = loadCallback;
        adUnitId = AdSurgeCustomEvent.parseAdUnitId(adConfiguration);
    }

    public void loadAd() {
        Log.i("InterstitialCustomEvent", "Loading interstitial ad");
        
        // A missing id is logged and reported as emptyAdUnitIdError, and no SDK object is created.
        if (adUnitId == null) {
            String errorMsg = "loadAd() failed: ad unit ID (ad_unit_id) is empty or missing";
            Log.e("InterstitialCustomEvent", errorMsg);
            loadCallback.onFailure(AdSurgeErrors.emptyAdUnitIdError());
            return;
        }
        
        Log.d("InterstitialCustomEvent", "Ad unit ID: " + adUnitId);
        Context context = adConfiguration.getContext();
        interstitialAd = new InterstitialAd(context, adUnitId);
        
        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(adConfiguration).build();
        Log.i("InterstitialCustomEvent", "Requesting interstitial ad");
        // Unlike the banner, the listener is passed with the request rather than set on the SDK
        // object beforehand.
        interstitialAd.loadAd(adConfig, this);
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.i("InterstitialCustomEvent", "onAdClicked() | ad=" + ad);
        if (callback != null) {
            callback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.i("InterstitialCustomEvent", "onAdDismissed() | ad=" + ad);
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        String errorMsg = "onAdFailed() | code=" + (error != null ? error.getErrorCode() : "null") 
            + " | message=" + (error != null ? error.getErrorMsg() : "null");
        Log.e("InterstitialCustomEvent", errorMsg);
        loadCallback.onFailure(AdSurgeErrors.toAdError(error));
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.i("InterstitialCustomEvent", "onAdImpression() | ad=" + ad);
        // An impression is also when the ad is reported as opened, with the impression reported
        // first.
        if (callback != null) {
            callback.reportAdImpression();
            callback.onAdOpened();
        }
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        Log.i("InterstitialCustomEvent", "onAdLoaded() | ad=" + ad);
        // The returned callback is kept for all later event reporting, including show failures.
        callback = (MediationInterstitialAdCallback) loadCallback.onSuccess(this);
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        String errorMsg = "onAdShowFailed() | code=" + (error != null ? error.getErrorCode() : "null") 
            + " | message=" + (error != null ? error.getErrorMsg() : "null");
        Log.e("InterstitialCustomEvent", errorMsg);
        // A show failure is reported through the event callback; if no load has succeeded it is
        // only logged.
        if (callback != null) {
            callback.onAdFailedToShow(AdSurgeErrors.toAdError(error));
        }
    }

    @Override
    public void showAd(Context context) {
        // Ready means loadAd created the SDK ad and the SDK still reports it valid; for example it
        // is false when showAd runs before loadAd.
        boolean adReady = interstitialAd != null && interstitialAd.isValid();
        // The context argument is used only in this log line; the SDK show call takes no context.
        String debugMsg = "showAd() called | adReady=" + adReady
            + " | context.class=" + context.getClass().getName()
            + " | context=" + context;
        Log.i("InterstitialCustomEvent", debugMsg);
        
        if (adReady) {
            interstitialAd.showAd();
        } else {
            String errorMsg = "showAd() failed: ad is null or not valid";
            Log.e("InterstitialCustomEvent", errorMsg);
            // With no successful load the callback is null, so the failure is then only logged.
            if (callback != null) {
                callback.onAdFailedToShow(AdSurgeErrors.noAdsError());
            }
        }
    }
}
