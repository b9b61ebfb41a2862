/*
 * Stand-in for InMobi's InMobiPrivacyCompliance: the static Do-Not-Sell setter, keeping what it
 * was told (doNotSellValue, null until set).
 */
package com.inmobi.compliance

object InMobiPrivacyCompliance {
    var doNotSellValue: Boolean? = null

    @JvmStatic
    fun setDoNotSell(doNotSell: Boolean) {
        doNotSellValue = doNotSell
    }
}
