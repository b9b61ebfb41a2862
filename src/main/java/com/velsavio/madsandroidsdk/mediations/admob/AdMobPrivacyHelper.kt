package com.velsavio.madsandroidsdk.mediations.admob

import com.velsavio.madsandroidsdk.mediation.Network
import com.velsavio.madsandroidsdk.privacy.DataProtection
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.moloco.sdk.publisher.privacy.MolocoPrivacy

internal object AdMobPrivacyHelper {

    /***
     * AdMob RDP (Restricted Data Processing) flag.
     * Default null (not set) means the RDP flag is not sent.
     */
    internal var rdpEnabled: Boolean? = null

    /**
     * The GDPR value is logged as OptIn; every other protection is logged as OptOut.
     */
    fun logDataProtection(network: Network, protection: DataProtection, value: Boolean) {
        // Log
        MediationUtils.log(
            logLevel = LogLevel.DEBUG,
            message = "MAds SDK - AdMob - Setting ${network.name} Data Protection - $protection - ${if (protection == DataProtection.GDPR) "OptIn: $value" else "OptOut: $value"}"
        )
    }

    //region AdMob Consent
    fun findConsentEnum(dataProtection: DataProtection, value: Boolean): Enum<*> {
        // Use reflection to build the className using the DataProtection internalName
        val className = "com.chartboost.sdk.privacy.model.${dataProtection.internalName}\$${dataProtection.internalName}_CONSENT"
        // Throws if the Chartboost class is not on the classpath. A non-enum class gives null
        // constants and fails in map.
        val enumConstants = Class.forName(className).enumConstants
        val listEnums = enumConstants.map { it as Enum<*> }

        return when (dataProtection) {
            // first throws if no constant matches. For DoNotSell, true selects OPT_OUT_SALE.
            DataProtection.GDPR -> listEnums.first { it.name == if (value) "BEHAVIORAL" else "NON_BEHAVIORAL" }
            DataProtection.DoNotSell -> listEnums.first { it.name == if (value) "OPT_OUT_SALE" else "OPT_IN_SALE" }
        }
    }

    fun createConsentModel(dataProtection: DataProtection, enum: Enum<*>): Any {
        // Use reflection to build the className using the DataProtection internalName
        val className = "com.chartboost.sdk.privacy.model.${dataProtection.internalName}"
        // The first declared constructor is used and must take the single enum argument.
        return Class.forName(className).constructors.first().newInstance(enum)
    }
    //endregion

    //region Moloco Consent
    fun createPrivacySettings(dataProtection: DataProtection, value: Boolean): Any {
        // Boxed Boolean parameters let null mark a setting as unset. This throws if the
        // three-argument constructor is missing.
        val constructor = MolocoPrivacy.PrivacySettings::class.java.getConstructor(Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType)
        return when (dataProtection) {
            DataProtection.GDPR -> {
                // GDPR value goes in the first parameter
                constructor.newInstance(value, null, null)
            }
            DataProtection.DoNotSell -> {
                // DoNotSell value goes in the third parameter
                constructor.newInstance(null, null, value)
            }
        }
    }
    //endregion
}
