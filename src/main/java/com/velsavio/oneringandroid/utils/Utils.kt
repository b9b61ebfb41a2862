/*
 * Reads app identity from the Context's package manager and package name.
 */
package com.velsavio.oneringandroid.utils

import android.content.Context

object Utils {

    /** The app's version name, or "" when the package manager does not know it. */
    fun getAppVersion(context: Context): String =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }

    /**
     * Returns the package name as given, with no lookup, so it cannot fail.
     */
    fun getBundleId(context: Context): String = context.packageName
}
