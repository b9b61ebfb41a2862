/*
 * Runs the SDK's start-up before any activity exists and without app code. The examples get the
 * same order by setting up the provider before building their activity. Every data method returns
 * an empty result.
 */
package com.velsavio.madsandroidsdk

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.velsavio.madsandroidsdk.config.TopActivityTracker
import com.velsavio.madsandroidsdk.utils.MediationUtils

/**
 * Declared in the library's manifest, so Android creates it as the app starts: it hands the SDK
 * the application's context and registers TopActivityTracker to follow the resumed activity. It
 * serves no data.
 */
internal class MAdsInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // as? gives null instead of throwing when the context is missing or is not an Application.
        // onCreate then returns false, and no context or tracker is set up.
        val application = context?.applicationContext as? Application ?: return false
        MediationUtils.setContext(application)
        application.registerActivityLifecycleCallbacks(TopActivityTracker())
        return true
    }

    /**
     * Queries return no cursor, and writes change 0 rows, because the provider holds no data.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
