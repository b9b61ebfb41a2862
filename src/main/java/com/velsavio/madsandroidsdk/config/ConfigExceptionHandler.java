/*
 * Acts as a coroutine exception handler that ends a LiveOps config load when the coroutine fails.
 * It logs the error and prints the stack trace. It then reports the load to the loader as
 * succeeded with the loader's existing config, or as failed when there is none.
 */
package com.velsavio.madsandroidsdk.config;

import com.velsavio.madsandroidsdk.utils.MediationUtils;
import com.velsavio.oneringandroid.logger.LogLevel;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ConfigExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public final LiveOpsConfigLoader loader;

    /**
     * The coroutine context uses the key passed to the superclass to find this element as its
     * exception handler.
     */
    public ConfigExceptionHandler(CoroutineExceptionHandler.Key key, LiveOpsConfigLoader loader) {
        super(key);
        this.loader = loader;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        MediationUtils.INSTANCE.log(LogLevel.ERROR, "MAds SDK - LiveOps - Request - Coroutine Scope Exception - Exception: " + exception.getMessage());
        exception.printStackTrace();
        
        // Fall back to the loader's current config, if there is one
        final LiveOpsConfig config = loader.config;
        // The config is read once into a local, so the null check and the success call see the
        // same value.
        if (config != null) {
            loader.onLoadSucceeded(config, true);
        } else {
            loader.onLoadFailed();
        }
    }
}
