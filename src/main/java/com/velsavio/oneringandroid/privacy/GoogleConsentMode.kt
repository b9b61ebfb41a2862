/*
 * Holds four consent flags, each false unless set, and prints them one per line for logging.
 */
package com.velsavio.oneringandroid.privacy

data class GoogleConsentMode(
    val analyticsStorage: Boolean = false,
    val adStorage: Boolean = false,
    val adUserData: Boolean = false,
    val adPersonalization: Boolean = false
) {
    override fun toString(): String {
        return "[\n\tanalyticsStorage=$analyticsStorage,\n\tadStorage=$adStorage,\n\tadUserData=$adUserData,\n\tadPersonalization=$adPersonalization\n]"
    }
}
