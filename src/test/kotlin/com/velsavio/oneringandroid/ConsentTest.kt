/*
 * Checks that PrivacyHelper turns IAB TCF values stored in the default SharedPreferences into
 * answers. The purpose and vendor bit strings and the additional-consent string become a
 * GoogleConsentMode and per-vendor and per-provider booleans. Absent or too-short values must give
 * false or the default mode without throwing. Robolectric resets the application and its
 * preferences between tests, so the second test starts with nothing stored.
 */
package com.velsavio.oneringandroid

import android.content.Context
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.velsavio.oneringandroid.privacy.GoogleConsentMode
import com.velsavio.oneringandroid.privacy.PrivacyHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * commit() writes synchronously, so PrivacyHelper sees the values on the very next line.
     */
    private fun store(vararg values: Pair<String, String>) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().apply {
            values.forEach { (key, value) -> putString(key, value) }
        }.commit()
    }

    @Test
    fun tcfValuesGiveConsentMode() {
        // Google (vendor 755) consented; purposes 1, 2, 7, 9 on, 3 and 4 off.
        store(
            "IABTCF_VendorConsents" to "0".repeat(754) + "1",
            "IABTCF_PurposeConsents" to "1100001010",
            "IABTCF_AddtlConsent" to "2~7.12~dv.",
        )
        assertEquals(
            GoogleConsentMode(analyticsStorage = true, adStorage = true, adUserData = true, adPersonalization = false),
            PrivacyHelper.getGoogleConsentMode(context)
        )
        // Vendor n is read at index n-1. The string is 755 characters long and only its last
        // character, index 754, is "1", so 755 is true and 754, which reads a "0", is false.
        assertTrue(PrivacyHelper.getVendorConsentStatus(755, context))
        assertFalse(PrivacyHelper.getVendorConsentStatus(754, context))
        // In "2~7.12~dv." the ids between the first and second "~" are 7 and 12. So 12 is
        // consented and 13 is not.
        assertTrue(PrivacyHelper.getAdditionalConsentStatus(12, context))
        assertFalse(PrivacyHelper.getAdditionalConsentStatus(13, context))
    }

    @Test
    fun missingOrMalformedValuesGiveFalse() {
        // With nothing stored, the mode equals one built only from GoogleConsentMode's defaults.
        assertEquals(GoogleConsentMode(), PrivacyHelper.getGoogleConsentMode(context))
        assertFalse(PrivacyHelper.getVendorConsentStatus(755, context))
        assertFalse(PrivacyHelper.getAdditionalConsentStatus(7, context))

        // The one-character vendor string ends before index 754, and that gives false rather than
        // an exception. Although 7 appears in "2~7", the status is false: without its second "~"
        // part the string counts as malformed.
        store("IABTCF_VendorConsents" to "1", "IABTCF_PurposeConsents" to "11", "IABTCF_AddtlConsent" to "2~7")
        assertFalse(PrivacyHelper.getVendorConsentStatus(755, context))
        assertFalse(PrivacyHelper.getAdditionalConsentStatus(7, context))
        assertEquals(GoogleConsentMode(), PrivacyHelper.getGoogleConsentMode(context))
    }
}
