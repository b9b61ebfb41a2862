/*
 * Stand-in for the LINE mediation adapter of Google Mobile Ads: its companion's test-mode setter
 * (the class marks LINE as present).
 */
package com.google.ads.mediation.line

class LineMediationAdapter {
    companion object {
        fun setTestMode(enabled: Boolean) {
        }
    }
}
