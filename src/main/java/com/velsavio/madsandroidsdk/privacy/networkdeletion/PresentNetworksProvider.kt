/*
 * Lists the networks, other than Unknown, whose presence class can be loaded, as lowercase enum
 * names.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import com.velsavio.madsandroidsdk.mediation.Network
import java.util.Locale

internal class PresentNetworksProvider {

    /**
     * Example: if only Facebook's presence class loads, the result is ["facebook"]. Locale.ROOT
     * keeps the lowercasing independent of the device locale.
     */
    internal fun getPresentNetwork(): List<String> = Network.entries
        .filter { it != Network.Unknown }
        .mapNotNull { it.takeIf { isClassAvailable(it.getPresenceClassName()) } }
        .map { it.name.lowercase(Locale.ROOT) }

    /**
     * Null, empty or unloadable names count as absent. Class.forName also runs the class's static
     * initializers.
     */
    private fun isClassAvailable(className: String?): Boolean {
        className ?: return false
        if (className.isEmpty()) return false
        return try {
            Class.forName(className)
            true
        } catch (_: Exception) {
            false
        }
    }
}
