/*
 * Stand-in for the AdSurge SDK's privacy settings (AdSurgePrivacyConfiguration): the user's consent
 * and the do-not-sell choice, kept as set (null until set); the age-restricted (children) flag is
 * taken and not kept.
 */
package com.adsurge.adn.ads;

public final class AdSurgePrivacyConfiguration {
    private static Boolean userConsent;
    private static Boolean doNotSell;

    private AdSurgePrivacyConfiguration() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static Boolean getUserConsent() {
        return userConsent;
    }

    public static void setDoNotSell(boolean optOut) {
        doNotSell = optOut;
    }

    public static Boolean getDoNotSell() {
        return doNotSell;
    }

    public static void setAgeRestrictedUser(boolean restricted) {
    }
}
