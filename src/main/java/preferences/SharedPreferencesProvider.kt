package preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's default shared preferences, where a consent dialog stores the IABTCF_* values.
 */
object SharedPreferencesProvider {

    @Suppress("DEPRECATION")
    fun getDefaultSharedPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)
}
