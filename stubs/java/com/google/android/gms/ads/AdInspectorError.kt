/*
 * Stand-in for Google Mobile Ads' AdInspectorError: why the ad inspector could not open.
 */
package com.google.android.gms.ads

class AdInspectorError(code: Int, message: String, domain: String) : AdError(code, message, domain)
