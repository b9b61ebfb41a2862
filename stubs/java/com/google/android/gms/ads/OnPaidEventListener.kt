/*
 * Stand-in for Google Mobile Ads' OnPaidEventListener: hears the revenue an impression pays.
 */
package com.google.android.gms.ads

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}
