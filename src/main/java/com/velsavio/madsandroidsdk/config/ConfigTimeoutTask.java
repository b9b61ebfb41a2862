/*
 * Runs on a Timer as the deadline for a LiveOps config load. If the loader still reports loading
 * when the task fires, it completes the load with the config cached at scheduling time, passing
 * true to onLoadSucceeded. If loading has already ended, it does nothing.
 */
package com.velsavio.madsandroidsdk.config;

import com.velsavio.madsandroidsdk.utils.MediationUtils;
import com.velsavio.oneringandroid.logger.LogLevel;

import java.util.TimerTask;

public final class ConfigTimeoutTask extends TimerTask {

    public final LiveOpsConfigLoader loader;
    public final LiveOpsConfig cachedConfig;

    public ConfigTimeoutTask(LiveOpsConfigLoader loader, LiveOpsConfig cachedConfig) {
        this.loader = loader;
        this.cachedConfig = cachedConfig;
    }

    @Override
    public final void run() {
        // Holding loader.lock makes the loading check and the fallback one step with respect to
        // any other code that locks on the same object.
        synchronized (loader.lock) {
            if (loader.loading) {
                // Still loading when the timer fires: fall back to the cached config
                MediationUtils.INSTANCE.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Request - Load Config Time Out - Restoring Cached LiveOps Config");
                loader.onLoadSucceeded(cachedConfig, true);
            }
        }
    }
}
