/*
 * Holds an ad setting made of a timeout and a list of floor values, with no retry count, plus the
 * same Amazon ad unit id, placement id and mediation key as BaseAdConfig. The values are set once
 * in the constructor and read through the AdConfig getters.
 */
package com.velsavio.madsandroidsdk.config;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FloorAdConfig implements AdConfig {

    public final long timeout;
    public final List<Double> floors;
    public final String amazonAdUnitId;
    public final String placementId;
    public final String mediationKey;

    public FloorAdConfig(long timeout, List<Double> floors, String amazonAdUnitId, String placementId, String mediationKey) {
        this.timeout = timeout;
        // The list is kept by reference, so later changes to the caller's list show through
        // getFloors.
        this.floors = floors;
        this.amazonAdUnitId = amazonAdUnitId;
        this.placementId = placementId;
        this.mediationKey = mediationKey;
    }

    @Override
    public final long getTimeout() {
        return this.timeout;
    }

    @Override
    public final String getPlacementId() {
        return this.placementId;
    }

    @Override
    public final List<Double> getFloors() {
        return this.floors;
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
    public final String toString() {
        // The timeout is printed in seconds, so 2500 becomes 2.5s. A null floors list is printed
        // through CollectionsKt.emptyList() rather than as null.
        return "timeout: " + this.timeout / 1000d + "s, floors: " + (this.floors == null ? CollectionsKt.emptyList() : this.floors);
    }
}
