/*
 * Stand-in for Google Mobile Ads' AdRequest: a request carrying network extras bundles keyed by
 * adapter class; tests read them with getNetworkExtrasBundle.
 */
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = mutableMapOf<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) =
            apply { networkExtras[adapterClass] = extras }

        fun build() = AdRequest(networkExtras.toMap())
    }
}
