/*
 * Holds fixed ad request settings (retries, timeout, Amazon ad unit id, placement id and mediation
 * key) and serves them through the AdConfig getters. All five getters are final, so subclasses
 * such as AdmobAdConfig can add values but cannot change how these are read. toString is left open
 * so that a subclass can append to it.
 */
package com.velsavio.madsandroidsdk.config;

public class BaseAdConfig implements AdConfig {

    public final int retries;
    public final long timeout;
    public final String amazonAdUnitId;
    public final String placementId;
    public final String mediationKey;

    public BaseAdConfig(int retries, long timeout, String amazonAdUnitId, String placementId, String mediationKey) {
        this.retries = retries;
        this.timeout = timeout;
        this.amazonAdUnitId = amazonAdUnitId;
        this.placementId = placementId;
        this.mediationKey = mediationKey;
    }

    @Override
    public final long getTimeout() {
        return this.timeout;
    }

    @Override
    public final int getRetries() {
        return this.retries;
    }

    @Override
    public final String getPlacementId() {
        return this.placementId;
    }

    @Override
    public final String getMediationKey() {
        return this.mediationKey;
    }

    @Override
    public final String getAmazonAdUnitId() {
        return this.amazonAdUnitId;
    }

    @Override
    public String toString() {
        // Only timeout and retries are printed; the ids and the key are left out. The timeout is
        // divided by 1000, so 2500 prints as 2.5s.
        return "timeout: " + this.timeout / 1000d + "s, retries: " + this.retries;
    }
}
