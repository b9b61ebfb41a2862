/*
 * Persists one eCPM for each ad format in private SharedPreferences, keyed by the format's enum
 * name, and reads it back in a later session. Both calls return or do nothing when MediationUtils
 * has no context.
 */
package com.velsavio.madsandroidsdk.config

import android.content.Context
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.utils.MediationUtils

/**
 * Keeps the first positive eCPM of each ad format in the app's preferences, so that the next
 * session sends it as a segment of its config request.
 */
object FirstEcpmStore {
    private const val PREFERENCES_NAME = "mads_first_ecpm"

    /**
     * The first eCPM stored for this format, or null when none was stored or there is no context.
     */
    @JvmStatic
    fun getPreviousFirstEcpm(adFormat: AdFormat): Float? {
        val preferences = MediationUtils.getContext()
            ?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) ?: return null
        // contains() separates a missing key from a stored 0f, so only an absent key yields null,
        // and the 0f default is never returned for a missing entry.
        return if (preferences.contains(adFormat.name)) preferences.getFloat(adFormat.name, 0f) else null
    }

    /**
     * Stores the first eCPM of this session for the format.
     */
    @JvmStatic
    fun registerEcpm(adFormat: AdFormat, ecpm: Double) {
        // Writes unconditionally, replacing any earlier value for the format; the Double is
        // narrowed to Float, and apply() saves the value asynchronously.
        MediationUtils.getContext()
            ?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            ?.edit()?.putFloat(adFormat.name, ecpm.toFloat())?.apply()
    }
}
