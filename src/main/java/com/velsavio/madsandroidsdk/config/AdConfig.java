/*
 * Supplies an ad unit's load settings; the defaults let implementers leave out retries, floors and
 * preload timeout.
 */
package com.velsavio.madsandroidsdk.config;

import java.util.List;

/**
 * Only the timeout, placement, mediation key and Amazon id must be implemented. Retries and
 * preload timeout default to 0, and floors default to null.
 */
public interface AdConfig {

    default int getRetries() {
        return 0;
    }

    long getTimeout();
    String getPlacementId();

    /**
     * The default of null, rather than an empty list, means that no floors are given.
     */
    default List<Double> getFloors() {
        return null;
    }

    String getMediationKey();
    default long getPreloadTimeout() {
        return 0;
    }
    String getAmazonAdUnitId();
}
