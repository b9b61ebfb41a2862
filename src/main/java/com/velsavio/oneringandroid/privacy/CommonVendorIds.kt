/*
 * Each entry's id goes to PrivacyHelper.getVendorConsentStatus together with a Context.
 * Network.getConsentFromProvider reads consent through the vendor it is given.
 */
package com.velsavio.oneringandroid.privacy

import android.content.Context

/**
 * IAB TCF vendor ids of the vendors whose consent the SDKs read.
 */
enum class CommonVendorIds(val id: Int) {
    GoogleAdvertisingProducts(755),
    // The vendor whose consent the AdSurge consent also needs (AppLovinUtils): its IAB TCF id as
    // configured here.
    Serafino(1000);

    /** Whether the stored TCF vendor consents hold this vendor's consent. */
    fun getConsentStatus(context: Context): Boolean = PrivacyHelper.getVendorConsentStatus(id, context)
}
