/*
 * Each mediationName equals its constant's name, and all entries share one packageName.
 */
package com.velsavio.madsandroidsdk.mediation

import com.velsavio.madsandroidsdk.utils.MediationUtils

/**
 * The mediations the SDK can start; each one's manager lives under packageName.
 */
enum class Mediation(val mediationName: String) {
    AdMob("AdMob"),
    AppLovin("AppLovin");

    val packageName: String = MediationUtils.MEDIATION_PACKAGE_NAME
}
