/*
 * Stand-in for InMobi's InMobiSdk: the class whose presence marks InMobi as in the app, and its
 * static GDPR consent setter, keeping the consent object it was told last (gdprConsent).
 */
package com.inmobi.sdk

import org.json.JSONObject

object InMobiSdk {
    var gdprConsent: JSONObject? = null
        private set

    @JvmStatic
    fun updateGDPRConsent(consentObject: JSONObject) {
        gdprConsent = consentObject
    }
}
