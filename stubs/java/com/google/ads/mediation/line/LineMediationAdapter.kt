/*
 * Stand-in for the LINE mediation adapter of Google Mobile Ads: its companion's test-mode setter,
 * which keeps what it was told.
 */
package com.google.ads.mediation.line

class LineMediationAdapter {
    companion object {
        var testModeEnabled = false
            private set

        fun setTestMode(enabled: Boolean) {
            testModeEnabled = enabled
        }
    }
}
