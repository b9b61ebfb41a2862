/*
 * Adapts an AdSurge RewardedAd to a mediation rewarded ad. loadAd creates the SDK ad and requests
 * it with this object as listener; onAdLoaded hands this object to the load callback and stores
 * the returned event callback. showAd displays the ad when the SDK reports it valid. Clicks,
 * impressions, dismissals, show failures and rewards reach the event callback only after a
 * successful load, while load failures go straight to the load callback.
 */
package com.google.ads.mediation.adsurge;

import android.content.Context;
import android.util.Log;

import com.adsurge.adn.ads.AdConfig;
import com.adsurge.adn.ads.AdSurgeAd;
import com.adsurge.adn.ads.AdSurgeAdError;
import com.adsurge.adn.ads.rewarded.RewardItem;
import com.adsurge.adn.ads.rewarded.RewardedAd;
import com.adsurge.adn.ads.rewarded.RewardedAdListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

public class AdSurgeRewardedAd implements MediationRewardedAd, RewardedAdListener {
    private final MediationRewardedAdConfiguration adConfiguration;

    private final MediationAdLoadCallback loadCallback;

    /**
     * Null until onAdLoaded; before then every forwarding method drops its event.
     */
    private MediationRewardedAdCallback callback;

    private final String adUnitId;

    private RewardedAd rewardedAd;

    public AdSurgeRewardedAd(MediationRewardedAdConfiguration adConfiguration,
                             MediationAdLoadCallback loadCallback) {
        this.adConfiguration = adConfiguration;
        this.loadCallback = loadCallback;
        adUnitId = AdSurgeCustomEvent.parseAdUnitId(adConfiguration);
    }

    public void loadAd() {
        Log.i("RewardedCustomEvent", "Loading rewarded ad");
        
        // A null id fails the load immediately and leaves rewardedAd null, so a later showAd takes
        // the noAdsError branch.
        if (adUnitId == null) {
            loadCallback.onFailure(AdSurgeErrors.emptyAdUnitIdError());
            return;
        }
        
        Log.d("RewardedCustomEvent", "Ad unit ID: " + adUnitId);
        Context context = adConfiguration.getContext();
        rewardedAd = new RewardedAd(context, adUnitId);
        
        AdConfig adConfig = AdSurgeCustomEvent.buildCommonAdConfig(adConfiguration).build();
        Log.i("RewardedCustomEvent", "Requesting rewarded ad");
        rewardedAd.loadAd(adConfig, this);
    }

    @Override
    public void onAdClicked(AdSurgeAd ad) {
        Log.d("RewardedCustomEvent", "Rewarded ad clicked");
        if (callback != null) {
            callback.reportAdClicked();
        }
    }

    @Override
    public void onAdDismissed(AdSurgeAd ad) {
        Log.d("RewardedCustomEvent", "Rewarded ad dismissed");
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public void onAdFailed(AdSurgeAdError error) {
        Log.e("RewardedCustomEvent", "Rewarded ad failed to load: " + error);
        loadCallback.onFailure(AdSurgeErrors.toAdError(error));
    }

    @Override
    public void onAdImpression(AdSurgeAd ad) {
        Log.d("RewardedCustomEvent", "Rewarded ad impression recorded");
        if (callback != null) {
            // Unlike the interstitial, opened is reported before the impression.
            callback.onAdOpened();
            callback.reportAdImpression();
        }
    }

    @Override
    public void onAdLoaded(AdSurgeAd ad) {
        Log.d("RewardedCustomEvent", "Rewarded ad loaded successfully");
        callback = (MediationRewardedAdCallback) loadCallback.onSuccess(this);
    }

    @Override
    public void onAdShowFailed(AdSurgeAd ad, AdSurgeAdError error) {
        Log.e("RewardedCustomEvent", "Rewarded ad failed to show: " + error);
        if (callback != null) {
            callback.onAdFailedToShow(AdSurgeErrors.toAdError(error));
        }
    }

    @Override
    public void onUserEarnedReward(AdSurgeAd ad, RewardItem rewardItem) {
        Log.d("RewardedCustomEvent", "User earned reward");
        if (callback != null) {
            // The RewardItem is not passed on; the mediation callback is told only that a reward
            // was earned.
            callback.onUserEarnedReward();
        }
    }

    @Override
    public void showAd(Context context) {
        Log.d("RewardedCustomEvent", "Showing rewarded ad");
        // Ready requires loadAd to have created the ad and the SDK to still report it valid;
        // otherwise noAdsError goes to the event callback if one exists.
        if (rewardedAd != null && rewardedAd.isValid()) {
            rewardedAd.showAd();
        } else {
            if (callback != null) {
                callback.onAdFailedToShow(AdSurgeErrors.noAdsError());
            }
        }
    }
}
