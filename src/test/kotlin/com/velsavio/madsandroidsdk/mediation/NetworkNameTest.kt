/*
 * Checks Network.resolveNetworkName on adapter class names and display names. Known networks map
 * to fixed names, and other names keep their text with spaces turned into underscores. Blank or
 * unknown input gives Unknown.
 */
package com.velsavio.madsandroidsdk.mediation

import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkNameTest {
    @Test
    fun networkNamesResolveByEntryOrder() {
        // AdMob adapters all live under com.google: the mediated network wins over AdMob.
        assertEquals("Facebook", Network.resolveNetworkName("com.google.ads.mediation.facebook.FacebookMediationAdapter"))
        assertEquals("Line", Network.resolveNetworkName("com.google.ads.mediation.line.LineMediationAdapter"))
        assertEquals("AdMob", Network.resolveNetworkName("com.google.ads.mediation.admob.AdMobAdapter"))
        // A display name that differs from the network's name still resolves to that network's
        // fixed name.
        assertEquals("Fyber", Network.resolveNetworkName("DT Exchange"))
        assertEquals("Vungle", Network.resolveNetworkName("Liftoff Monetize"))
        // Names of no known network keep their case, with spaces as underscores; blank is Unknown.
        assertEquals("Some_New_Net", Network.resolveNetworkName("Some New Net"))
        assertEquals("Unknown", Network.resolveNetworkName(" "))
        assertEquals("Unknown", Network.resolveNetworkName("unknown"))
    }
}
