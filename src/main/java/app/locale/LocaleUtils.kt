/*
 * Stores the chosen language in the default shared preferences and wraps contexts in a
 * configuration carrying that locale. getLocale reports the last locale applied in this process,
 * or the system default before any.
 */
package app.locale

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import java.util.Locale

/**
 * Keeps the app language (the config's customer language, persisted) and gives contexts whose configuration
 * carries it.
 */
object LocaleUtils {
    private const val LANGUAGE_KEY = "app_language"

    private var locale: Locale? = null

    fun getLocale(): Locale = locale ?: Locale.getDefault()

    fun setLocale(context: Context): Context {
        // With nothing saved yet, the context is returned unchanged and the cached locale stays
        // unset.
        val language = PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, null)
            ?: return context
        return updateResources(context, language)
    }

    fun setNewLocale(context: Context, language: String): Context {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_KEY, language).apply()
        return updateResources(context, language)
    }

    private fun updateResources(context: Context, language: String): Context {
        val newLocale = Locale(language.lowercase(Locale.ROOT))
        locale = newLocale
        // A copy, so the passed context keeps its configuration; callers must use the returned
        // context.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(newLocale)
        return context.createConfigurationContext(configuration)
    }
}
