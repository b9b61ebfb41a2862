/*
 * Stand-in for Google Mobile Ads' AdError: an error with a code, a message, a domain and an
 * optional cause, as the AdMob mediation and the AdSurge adapter build and read it.
 */
package com.google.android.gms.ads

open class AdError @JvmOverloads constructor(
    val code: Int,
    val message: String,
    val domain: String,
    val cause: AdError? = null
) {
    override fun toString(): String = "AdError(code=$code, message=$message, domain=$domain, cause=$cause)"
}
