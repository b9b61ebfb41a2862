package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.ResponseInfo
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import java.security.MessageDigest

/**
 * Create a MediationAdInfo object using the values from the base ad
 * and a ResponseInfo object to override some fields.
 * @param baseAd the mediation ad representation object.
 * @param info the AdMob ad info object.
 * @return a newly instantiated MediationAdInfo object.
 */
internal fun createMediationAdInfo(baseAd: ABaseMediationAd, info: ResponseInfo?): MediationAdInfo {
    // Without a response, only the base ad's fields are filled.
    if (info == null) {
        return MediationAdInfo(baseAd)
    }

    // Only adapter names starting with "amazon" (any case) lose the case-sensitive text "admob";
    // all other names pass through unchanged.
    val adapterName = if (info.mediationAdapterClassName.takeIf { !it.isNullOrEmpty() && it.startsWith("amazon", true) } != null) {
        info.mediationAdapterClassName?.replace("admob", "")
    } else {
        info.mediationAdapterClassName
    }

    return MediationAdInfo(
        baseAd = baseAd,
        networkName = adapterName,
        networkPlacement = info.loadedAdapterResponseInfo?.adSourceId,
    )
}

/**
 * Takes a Byte and converts to a string HEX formatted.
 * @param byte The byte to convert.
 * @return the byte as HEX formatted string.
 */
internal fun toHexString(byte: Byte): CharSequence = String.format("%02x", byte)

/**
 * Describes an AdError object.
 * @param adError The error to describe.
 * @return the AdError object described as string.
 */
internal fun describeError(adError: AdError): String {
    return "Domain: ${adError.domain} - Code: ${adError.code} - Error: ${adError.message} - Cause: ${adError.cause}"
}

/**
 * Converts a String the MD5 Hex representative.
 * @receiver The string to convert.
 * @param default The string to convert when the receiver is null.
 * @return the string formatted as MD5 Hex, or null if any error occurred.
 */
internal fun String?.md5Hex(default: String?): String? {
    val s = this ?: default
    // When both the receiver and the default are null or empty, nothing is hashed and null is
    // returned.
    if (s.isNullOrEmpty()) {
        return null
    }

    return try {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = s.toByteArray(Charsets.UTF_8)
        digest.update(bytes, 0, bytes.size)
        // MD5 yields 16 bytes, which become 32 uppercase hex characters.
        digest.digest().joinToString("") { toHexString(it) }.uppercase()
    } catch (e: Exception) {
        MediationUtils.log(LogLevel.ERROR, "MAds SDK - AdMob - Failed to obtain Test Device ID: ${e.message}")
        null
    }
}
