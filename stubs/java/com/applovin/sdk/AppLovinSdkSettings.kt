/*
 * Stand-in for AppLovin MAX's AppLovinSdkSettings: keeps the user id, verbose logging, creative
 * debugger flag and extra parameters as set.
 */
package com.applovin.sdk

class AppLovinSdkSettings internal constructor() {
    var userIdentifier: String? = null
    val extraParameters = HashMap<String, String?>()
    var isVerboseLoggingEnabled = false
        private set
    var isCreativeDebuggerEnabled = true
        private set

    fun setExtraParameter(key: String, value: String?) {
        extraParameters[key] = value
    }

    fun setVerboseLogging(enabled: Boolean) {
        isVerboseLoggingEnabled = enabled
    }

    fun setCreativeDebuggerEnabled(enabled: Boolean) {
        isCreativeDebuggerEnabled = enabled
    }
}
