/*
 * Reads IAB TCF consent values from the default SharedPreferences and answers vendor,
 * additional-consent and purpose questions from them. Each call reads the preferences again and
 * parses from scratch. A missing key counts as no consent, and the vendor and additional-consent
 * lookups also log an error.
 */
package com.velsavio.oneringandroid.privacy.internal

import android.content.Context
import android.preference.PreferenceManager
import com.velsavio.oneringandroid.logger.base.error
import com.velsavio.oneringandroid.privacy.privacyLogger

@Suppress("DEPRECATION")
internal class TcfConsentReader {

    fun getTCString(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(tcStringKey, null)
    }

    // Vendor ids start at 1, the consent string is indexed from 0.
    fun hasVendorConsent(identifier: Int, context: Context): Boolean {
        return hasVendorConsentBit(identifier - 1, context)
    }

    fun hasAdditionalConsent(identifier: Int, context: Context): Boolean {
        // Returns false when the additional-consent string is missing or malformed.
        return getAdditionalConsentVendorIds(context)?.contains(identifier) ?: false
    }

    fun getPurposeConsentString(context: Context): String {
        // A missing key becomes "" and is padded to eleven '0' characters. "1011" becomes
        // "10110000000", and longer strings are kept whole.
        val purposeConsentString =
            PreferenceManager.getDefaultSharedPreferences(context).getString(purposeConsentsKey, "") ?: ""
        return StringBuilder(purposeConsentString).apply {
            while (length < purposeStringLength) {
                append('0')
            }
        }.toString()
    }

    private fun getAdditionalConsentVendorIds(context: Context): HashSet<Int>? {
        val consentString =
            PreferenceManager.getDefaultSharedPreferences(context).getString(additionalConsentKey, null) ?: run {
                error(privacyLogger, "TCF String is not present in User Defaults. Please ensure CMP dialog has been shown.")
                return null
            }

        // Expects exactly three "~"-separated parts and takes the middle one. "2~1.35.41~dv.33"
        // gives {1, 35, 41}, and non-numeric ids are dropped.
        val parts = consentString.split("~")

        if (parts.size != additionalPartCount) {
            error(privacyLogger, "Additional Consent String for Ad Technology Providers in not in the correct format")
            return null
        }

        val adTechProviderConsentString = parts[1]
        val vendorIds = adTechProviderConsentString.split(".").mapNotNull { it.toIntOrNull() }

        return vendorIds.toHashSet()
    }

    private fun hasVendorConsentBit(index: Int, context: Context): Boolean {
        val vendorConsentStrings =
            PreferenceManager.getDefaultSharedPreferences(context).getString(vendorConsentsKey, null) ?: run {
                error(privacyLogger, "TCF String is not present in User Defaults. Please ensure CMP dialog has been shown.")
                return false
            }

        // A negative index, as from identifier 0, or an index past the end reads as '0'. With
        // "0101", identifier 2 is true and identifier 5 is false.
        val char = vendorConsentStrings.getOrNull(index)
        return (char ?: '0') == '1'
    }

    companion object {
        private const val tcStringKey = "IABTCF_TCString"
        private const val vendorConsentsKey = "IABTCF_VendorConsents"
        private const val additionalConsentKey = "IABTCF_AddtlConsent"
        private const val purposeConsentsKey = "IABTCF_PurposeConsents"
        private const val additionalPartCount = 3
        private const val purposeStringLength = 11
    }
}
