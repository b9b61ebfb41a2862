/*
 * Exposes the app-facing privacy queries as one object. It delegates to a single TcfConsentReader
 * and a single GoogleConsentModeBuilder, both created once and shared by every call.
 */
package com.velsavio.oneringandroid.privacy

import android.content.Context
import com.velsavio.oneringandroid.privacy.internal.GoogleConsentModeBuilder
import com.velsavio.oneringandroid.privacy.internal.TcfConsentReader

object PrivacyHelper {

    private val tcfConsentReader = TcfConsentReader()
    private val googleConsentModeBuilder = GoogleConsentModeBuilder()

    fun getAdditionalConsentStatus(identifier: Int, context: Context): Boolean {
        return tcfConsentReader.hasAdditionalConsent(identifier, context)
    }

    fun getGoogleConsentMode(context: Context): GoogleConsentMode {
        // The purpose string comes back padded with '0'. The vendor flag for Google advertising
        // products decides whether any Google consent flag can be true.
        val purposeConsentStrings = tcfConsentReader.getPurposeConsentString(context)
        val isGoogleVendorEnabled = tcfConsentReader.hasVendorConsent(
            identifier = CommonVendorIds.GoogleAdvertisingProducts.id,
            context = context
        )

        return googleConsentModeBuilder.toGoogleConsentMode(purposeConsentStrings, isGoogleVendorEnabled)
    }

    /**
     * Returns null when no TC string is stored.
     */
    fun getTCFConsentString(context: Context): String? {
        return tcfConsentReader.getTCString(context)
    }

    fun getVendorConsentStatus(identifier: Int, context: Context): Boolean {
        return tcfConsentReader.hasVendorConsent(identifier, context)
    }
}
