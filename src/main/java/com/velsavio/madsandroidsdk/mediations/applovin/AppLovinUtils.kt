/*
 * Shared helpers for the AppLovin integration: an IO coroutine scope for report uploads, trace ids
 * with a per-process random prefix, and reflective calls into an optional SDK. Privacy settings
 * return silently when the SDK's class is absent. Report sending stops looking up the SDK after
 * the first lookup failure.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.content.Context
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.privacy.CommonVendorIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.UUID

object AppLovinUtils {
    /**
     * Listeners launch their report uploads here; nothing in this object cancels it.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Once false, sendReport never retries the lookup; adSurgeInstance caches the singleton after
     * a successful lookup.
     */
    internal var sdkAvailable = true
    internal var adSurgeInstance: Any? = null

    // Generated once and prefixed to every reported trace id
    private val reportIdPrefix by lazy { generateUuid() }

    private fun generateUuid(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * "@" separates the prefix from the id, so any "@" in the input is removed first. For example,
     * "ab@c" becomes prefix@abc, while "" or "@" yields the prefix alone.
     */
    fun buildTraceId(traceId: String): String {
        val sanitizedTraceId = traceId.replace("@", "")
        return if (sanitizedTraceId.isNotEmpty()) {
            "$reportIdPrefix@$sanitizedTraceId"
        } else {
            reportIdPrefix
        }
    }

    fun applyDataProtection(context: Context, dataProtectionPolicy: DataProtectionPolicy) {
        // If the class cannot be found, no privacy setting is applied.
        val adSurgePrivacyConfigClass = try {
            Class.forName("com.adsurge.adn.ads.AdSurgePrivacyConfiguration")
        } catch (e: Exception) {
            return
        }

        // Only the GDPR and DoNotSell policies are handled; other policy types set nothing.
        when (dataProtectionPolicy) {
            is DataProtectionPolicyGDPR -> {
                // Consent is passed only when both the policy opt-in and the Serafino vendor
                // consent status are true.
                val hasConsent = dataProtectionPolicy.optIn && CommonVendorIds.Serafino.getConsentStatus(context)
                // The setter is called as a static method, so the class object passed as receiver
                // is ignored by reflection.
                adSurgePrivacyConfigClass
                    .getMethod("setUserConsent", Boolean::class.javaPrimitiveType)
                    .invoke(adSurgePrivacyConfigClass, hasConsent)
                MediationUtils.log(LogLevel.DEBUG, "MAds SDK - AppLovin - Setting AMS Data Protection - Data Protection Policy - GDPR - OptIn: $hasConsent")
            }
            is DataProtectionPolicyDoNotSell -> {
                adSurgePrivacyConfigClass
                    .getMethod("setDoNotSell", Boolean::class.javaPrimitiveType)
                    .invoke(adSurgePrivacyConfigClass, dataProtectionPolicy.optOut)
                MediationUtils.log(LogLevel.DEBUG, "MAds SDK - AppLovin - Setting AMS Data Protection - Data Protection Policy - DoNotSell - OptOut: ${dataProtectionPolicy.optOut}")
            }
        }
    }

    fun sendReport(data: Map<String, Any?>) {
        try {
            // The AdSurge SDK is optional, so it is resolved reflectively and only looked up until it fails once
            val sdk = if (sdkAvailable) {
                adSurgeInstance ?: try {
                    val method = Class.forName("com.adsurge.adn.managers.AdSurgeAdSdk").getMethod("getInstance")
                    method.invoke(Class.forName("com.adsurge.adn.managers.AdSurgeAdSdk")).also {
                        adSurgeInstance = it
                    }
                } catch (e: Exception) {
                    sdkAvailable = false
                    null
                }
            } else null

            if (sdk != null) {
                // The method is resolved on the instance's runtime class; any failure here is
                // caught below and printed, and sdkAvailable is left unchanged.
                sdk.javaClass.getMethod("uploadInformation", Map::class.java).invoke(sdk, data)
                MediationUtils.log(LogLevel.DEBUG, "MAds SDK - AMS Report Sent - Report Data: $data")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
