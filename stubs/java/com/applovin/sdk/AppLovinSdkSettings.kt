/*
 * Stand-in for AppLovin MAX's AppLovinSdkSettings: keeps the user id and extra parameters as set;
 * the verbose logging and creative debugger flags are taken and not kept.
 */
package com.applovin.sdk

class AppLovinSdkSettings internal constructor() {
    var userIdentifier: String? = null
    val extraParameters = HashMap<String, String?>()

    fun setExtraParameter(key: String, value: String?) {
        extraParameters[key] = value
    }

    fun setVerboseLogging(enabled: Boolean) {
    }

    fun setCreativeDebuggerEnabled(enabled: Boolean) {
    }
}
