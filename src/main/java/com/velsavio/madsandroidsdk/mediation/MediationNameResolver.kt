/*
 * Maps a raw network name to a Network entry name by testing each entry's regex against the
 * lowercased name in declaration order. The first match wins, a blank name gives "Unknown", and an
 * unmatched name comes back with spaces replaced by underscores.
 */
package com.velsavio.madsandroidsdk.mediation

import java.util.Locale

internal object MediationNameResolver {

    fun resolveNetworkName(networkName: String?): String {
        if (networkName.isNullOrEmpty() || networkName.isBlank()) {
            return "Unknown"
        }

        val normalized = networkName.lowercase(Locale.ROOT)

        Network.entries.forEach {
            if (it.regex.containsMatchIn(normalized)) {
                return it.name
            }
        }

        return networkName.replace(" ", "_")
    }

}
