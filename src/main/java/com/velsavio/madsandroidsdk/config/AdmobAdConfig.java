/*
 * Extends the shared ad settings of BaseAdConfig with a preload buffer and a preload timeout, both
 * fixed at construction. The other five constructor values go straight to the superclass.
 */
package com.velsavio.madsandroidsdk.config;

public final class AdmobAdConfig extends BaseAdConfig {

    public final int preloadBuffer;
    public final long preloadTimeout;

    public AdmobAdConfig(int retries, long timeout, int preloadBuffer, long preloadTimeout, String amazonAdUnitId, String placementId, String mediationKey) {
        super(retries, timeout, amazonAdUnitId, placementId, mediationKey);
        this.preloadBuffer = preloadBuffer;
        this.preloadTimeout = preloadTimeout;
    }

    @Override
    public final long getPreloadTimeout() {
        return this.preloadTimeout;
    }

    @Override
    public final String toString() {
        // Appends the preload values to the base text; a preloadTimeout of 1500 prints as 1.5s.
        return super.toString() + ", admobPreloadBuffer: " + this.preloadBuffer + ", admobPreloadTimeout: " + this.preloadTimeout / 1000d + "s";
    }
}
