/*
 * Stand-in for AppLovin MAX's AppLovinSdk: one instance per application, its settings, an
 * initialize that answers on the main thread with a configuration, and a mediation debugger that
 * only counts its openings.
 */
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class AppLovinSdk private constructor(val context: Context) {
    val settings = AppLovinSdkSettings()
    var initializationConfiguration: AppLovinSdkInitializationConfiguration? = null
        private set
    var mediationDebuggerOpenCount = 0
        private set

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener) {
        initializationConfiguration = configuration
        Handler(Looper.getMainLooper()).post { listener.onSdkInitialized(AppLovinSdkConfiguration()) }
    }

    fun showMediationDebugger() {
        mediationDebuggerOpenCount++
    }

    companion object {
        /** The instance of the application last passed to getInstance. */
        var instance: AppLovinSdk? = null
            private set

        fun getInstance(context: Context): AppLovinSdk {
            val application = context.applicationContext ?: context
            // This stub replaces the kept instance whenever another application context comes in,
            // while the real SDK keeps one instance for the process.
            return instance?.takeIf { it.context === application } ?: AppLovinSdk(application).also { instance = it }
        }
    }
}
