/*
 * Stand-in for Google Mobile Ads' AdValue: the revenue of one impression, in micros of a currency.
 */
package com.google.android.gms.ads

class AdValue(val currencyCode: String, val valueMicros: Long)
