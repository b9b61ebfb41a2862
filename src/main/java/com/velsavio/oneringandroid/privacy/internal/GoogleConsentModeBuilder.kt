/*
 * Turns a TCF purpose-consent bit string and a vendor flag into a GoogleConsentMode. Without
 * vendor consent every flag is false. Otherwise each purpose's bit is read by its enum ordinal,
 * and each Google flag is true only when all of its required purposes are granted.
 */
package com.velsavio.oneringandroid.privacy.internal

import com.velsavio.oneringandroid.logger.base.debug
import com.velsavio.oneringandroid.privacy.GoogleConsentMode
import com.velsavio.oneringandroid.privacy.privacyLogger

internal class GoogleConsentModeBuilder() {

    fun toGoogleConsentMode(purposeConsentStr: String, isGoogleVendorEnabled: Boolean): GoogleConsentMode {
        debug(privacyLogger, "Purpose consent bits: $purposeConsentStr")

        if (!isGoogleVendorEnabled) {
            return GoogleConsentMode(
                analyticsStorage = false,
                adStorage = false,
                adUserData = false,
                adPersonalization = false
            )
        }

        // Indexing is by ordinal, so purposeConsentStr needs at least as many characters as
        // TcfPurpose has entries, or this throws. TcfConsentReader pads its string to 11
        // characters.
        val purposeToPurposeEnabled = TcfPurpose.entries.associateWith {
            purposeConsentStr[it.ordinal] == '1'
        }

        // The joined text is built on every call, whatever the log level.
        purposeToPurposeEnabled.entries.joinToString(
            prefix = "Purpose consents [",
            separator = ",",
            postfix = "\n]"
        ) { (purpose, isEnabled) ->
            "\n\t$purpose = $isEnabled"
        }.let {
            debug(privacyLogger, "Purpose consent purposes: $it")
        }

        val isStorageEnabled = purposeToPurposeEnabled.allPurposesEnabled(
            TcfPurpose.STORE_AND_OR_ACCESS_INFORMATION_ON_A_DEVICE_1
        )

        // Both storage flags follow purpose 1 alone. If purposes 2 and 7 are granted but 9 is
        // denied, adUserData is false.
        val googleConsentMode = GoogleConsentMode(
            analyticsStorage = isStorageEnabled,
            adStorage = isStorageEnabled,
            adUserData = purposeToPurposeEnabled.allPurposesEnabled(
                TcfPurpose.USE_LIMITED_DATA_TO_SELECT_ADVERTISING_2,
                TcfPurpose.MEASURE_ADVERTISING_PERFORMANCE_7,
                TcfPurpose.UNDERSTAND_AUDIENCES_THROUGH_STATISTICS_OR_COMBINATIONS_OF_DATA_FROM_DIFFERENT_SOURCES_9
            ),
            adPersonalization = purposeToPurposeEnabled.allPurposesEnabled(
                TcfPurpose.CREATE_PROFILES_FOR_PERSONALISED_ADVERTISING_3,
                TcfPurpose.USE_PROFILES_TO_SELECT_PERSONALISED_ADVERTISING_4
            )
        )
        debug(privacyLogger, "Consent Mode: $googleConsentMode")

        return googleConsentMode
    }

    private fun Map<TcfPurpose, Boolean>.allPurposesEnabled(vararg purposes: TcfPurpose): Boolean {
        // An empty purpose list returns false rather than the vacuous true of all, and a purpose
        // absent from the map counts as denied.
        return purposes.isNotEmpty() && purposes.all { purpose ->
            this[purpose] == true
        }
    }
}
