/*
 * Passes the user's Do Not Sell choice to the Facebook network's data protection class through
 * reflection, so the code also runs when that network is not bundled. The mediation manager is
 * held only to name its mediation in the debug log written after each change.
 */
package com.velsavio.madsandroidsdk.privacy

import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.mediation.Network
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal class DataProtectionPolicyHandler(private val mediationManager: AMediationManager) {

    // GDPR privacy policy

    internal fun setGDPRDataPolicyConsent(optIn: Boolean) {
    }

    // Do Not Sell privacy policy

    internal fun setDoNotSellDataPolicyConsent(optOut: Boolean) {
        applyFacebookDataProtection(optOut)
    }

    /**
     * Looks up setDataProcessingOptions by its exact parameter types on every call. Opt-out uses
     * the three-argument overload with a one-element array and two zeros. Opt-in uses the
     * one-argument overload with an empty array.
     */
    private fun applyFacebookDataProtection(optOut: Boolean) {
        // Returns silently when the class is null, so nothing is logged.
        val dataProtectionProviderClass = Network.Facebook.dataProtectionProviderClass ?: return
        if (optOut) {
            val method = dataProtectionProviderClass.getMethod(
                "setDataProcessingOptions",
                Array<String>::class.java,
                Int::class.java,
                Int::class.java
            )
            method.invoke(dataProtectionProviderClass, arrayOf("LDU"), 0, 0)
        } else {
            val method = dataProtectionProviderClass.getMethod(
                "setDataProcessingOptions",
                Array<String>::class.java
            )
            method.invoke(dataProtectionProviderClass, arrayOf<String>())
        }

        // Reached only after a successful invoke. A missing method or a failed invoke throws to
        // the caller before this log.
        MediationUtils.log(
            LogLevel.DEBUG,
            "MAds SDK - ${mediationManager.mediation} - Setting Facebook Data Protection - " +
                    "${DataProtection.DoNotSell} - OptOut: $optOut"
        )
    }
}
