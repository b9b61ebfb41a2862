/*
 * Exposes the ad SDK as static methods for initialization, privacy choices, user id and
 * diagnostics. initialize turns integer codes and a JSON string into a setup built with
 * MAdsSetup.Builder, and relays the SDK's success or failure to the supplied callback. The privacy
 * setters record the chosen policy in WrapperDataPolicy and also forward it to MAdsSDK. That
 * record is shared process-wide and read by initialize, so a policy set before initialize becomes
 * part of the setup.
 */
package com.velsavio.madsunityplugin

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.parameters.Segmentation
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy

import org.json.JSONObject

internal object MAdsSDKWrapper {

    /**
     * Always returns true once the setup is handed to MAdsSDK.initialize; the real outcome arrives
     * later through sdkCallback. Malformed segmentationJson does not block initialization;
     * segmentation is just left null.
     */
    @JvmStatic
    fun initialize(
        sdkCallback: MAdsSDKInitialisationCallback,
        madsAppKey: String,
        childrenProtection: Int,
        googleFamilyCertifiedSDKEnabled: Boolean,
        contentRating: Int,
        mediationSegmentName: String?,
        mediationSegments: Map<String, String>?,
        debugLogsEnabled: Boolean,
        testModeEnabled: Boolean,
        advertisingId: String?,
        androidId: String?,
        segmentationJson: String?
    ): Boolean {
        val initializationListener = object : IMAdsInitializationListener {
            override fun onInitialized() {
                sdkCallback.onInitialisationCompleted()
            }

            override fun onFailedToInitialize(failureReason: InitializationFailure) {
                // The failure is flattened into one string of reason and message joined by a
                // colon.
                sdkCallback.onInitialisationFailed("${failureReason.reason}: ${failureReason.message}")
            }
        }

        // 0 = protection off, 1 = protection on, anything else = not specified
        val childrenProtectionMode: Boolean? =
            when (childrenProtection) {
                // For example, 2 or -1 passes null, leaving the choice unset rather than forcing
                // protection off.
                0 -> false
                1 -> true
                else -> null
            }

        // If neither privacy setter has been called yet, this yields NoDataProtectionPolicy.
        val dataProtectionPolicy = WrapperDataPolicy.getDataProtectionPolicy()
        val parsedSegmentation = parseSegmentation(segmentationJson)

        MAdsSDK.initialize(
            MAdsSetup.Builder(madsAppKey, dataProtectionPolicy)
                .setChildrenPrivacyProtection(childrenProtectionMode)
                .setIronSourceGoogleFamilySDK(googleFamilyCertifiedSDKEnabled)
                .setContentRating(ContentRating.getContentRatingFromId(contentRating))
                .setMediationSegmentName(mediationSegmentName)
                .setMediationSegments(mediationSegments)
                .setDebugLogs(debugLogsEnabled)
                .setTestMode(testModeEnabled)
                .setAdvertisingId(advertisingId)
                .setAndroidId(androidId)
                .setSegmentation(parsedSegmentation)
                .build(), initializationListener
        )
        return true
    }

    /**
     * Returns null for null or empty input, so callers can omit segmentation entirely.
     */
    private fun parseSegmentation(json: String?): Segmentation? {
        if (json.isNullOrEmpty()) return null
        return try {
            val jsonObj = JSONObject(json)
            val keys = jsonObj.keys()
            val builder = Segmentation.Builder()
            while (keys.hasNext()) {
                val key = keys.next()
                // org.json yields Integer, Long, Double, String or Boolean for scalars; nested
                // objects, arrays and JSON null match no branch and are skipped. A Long is
                // narrowed to Int, so values beyond the Int range wrap. Example:
                // {"level":3,"vip":true,"spend":2.5} sets an int, a bool and a double.
                when (val value = jsonObj.get(key)) {
                    is String -> builder.setString(key, value)
                    is Boolean -> builder.setBool(key, value)
                    is Double -> builder.setDouble(key, value)
                    is Int -> builder.setInt(key, value)
                    is Float -> builder.setDouble(key, value.toDouble())
                    is Long -> builder.setInt(key, value.toInt())
                }
            }
            builder.build()
        } catch (e: Exception) {
            // Any parse error is printed and becomes null rather than failing initialize.
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun setDoNotSellDataProtection(optOut: Boolean) {
        // The policy is recorded for a later initialize and also applied to the running SDK.
        // Calling this replaces any GDPR choice made earlier.
        WrapperDataPolicy.setDataProtectionPolicy(WrapperDataPolicy.DoNotSell, optOut)
        MAdsSDK.setDoNotSellDataProtectionPolicy(optOut)
    }

    @JvmStatic
    fun setGDPRDataProtection(optIn: Boolean) {
        // Same pattern as the do-not-sell setter, and it likewise replaces a previously enabled
        // do-not-sell policy.
        WrapperDataPolicy.setDataProtectionPolicy(WrapperDataPolicy.GDPR, optIn)
        MAdsSDK.setGDPRDataProtectionPolicy(optIn)
    }

    @JvmStatic
    fun setUserId(userId: String) {
        MAdsSDK.setUserId(userId)
    }

    @JvmStatic
    fun getMediationName(): String {
        return MAdsSDK.mediationName
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        return MAdsSDK.isInitialized()
    }

    @JvmStatic
    fun showMediationDebugger() {
        MAdsSDK.showMediationDebugger()
    }

    /**
     * Entries carry mutable state, so this enum acts as a single global store of the last privacy
     * choice.
     */
    private enum class WrapperDataPolicy(
        private var consent: Boolean,
        private var enabled: Boolean = false
    ) {
        GDPR(false),
        DoNotSell(true);

        companion object {
            // Only one policy is enabled at a time
            fun setDataProtectionPolicy(
                dataProtectionPolicy: WrapperDataPolicy,
                consent: Boolean,
            ) {
                // Clearing every entry first keeps at most one enabled, which
                // getDataProtectionPolicy relies on. Example: setGDPR(true) then
                // setDoNotSell(false) leaves only DoNotSell enabled, with consent false.
                entries.forEach { it.enabled = false }
                dataProtectionPolicy.enabled = true
                dataProtectionPolicy.consent = consent
            }

            fun getDataProtectionPolicy(): DataProtectionPolicy {
                val enabledDataProtectionPolicy = entries.firstOrNull { it.enabled }
                return if (enabledDataProtectionPolicy == null) {
                    NoDataProtectionPolicy()
                } else {
                    when (enabledDataProtectionPolicy) {
                        GDPR -> {
                            DataProtectionPolicyGDPR(enabledDataProtectionPolicy.consent)
                        }

                        DoNotSell -> {
                            DataProtectionPolicyDoNotSell(enabledDataProtectionPolicy.consent)
                        }
                    }
                }
            }
        }
    }
}
