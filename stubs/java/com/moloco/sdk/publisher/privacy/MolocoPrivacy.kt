/*
 * Stand-in for Moloco's MolocoPrivacy: the static setPrivacy setter and its PrivacySettings, whose
 * null fields mean "unset". It keeps what it was told: each field of privacySettings holds the
 * last non-null value set.
 */
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    class PrivacySettings(
        val isUserConsent: Boolean?,
        val isAgeRestrictedUser: Boolean?,
        val isDoNotSell: Boolean?
    )

    var privacySettings = PrivacySettings(null, null, null)

    @JvmStatic
    fun setPrivacy(settings: PrivacySettings) {
        val kept = privacySettings
        privacySettings = PrivacySettings(
            settings.isUserConsent ?: kept.isUserConsent,
            settings.isAgeRestrictedUser ?: kept.isAgeRestrictedUser,
            settings.isDoNotSell ?: kept.isDoNotSell
        )
    }
}
