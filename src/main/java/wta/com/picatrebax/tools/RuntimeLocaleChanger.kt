/*
 * Applies the locale saved in shared preferences to Android contexts in two ways. wrapContext
 * returns a new context built from a configuration that holds that locale. overrideLocale updates
 * the resources of the given context in place. Both also set the JVM default locale, and both
 * leave everything unchanged when no locale is saved.
 */
package wta.com.picatrebax.tools

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import wta.com.picatrebax.repository.SharedPreferencesRepo

object RuntimeLocaleChanger {
    fun wrapContext(context: Context): Context {
        val sharedPreferencesRepo = SharedPreferencesRepo(context)
        val locale = sharedPreferencesRepo.getLocale()
        return if (locale != null) {
            Locale.setDefault(locale)
            val configuration = Configuration()
            configuration.setLocale(locale)
            context.createConfigurationContext(configuration)
        } else
            context
    }

    fun overrideLocale(context: Context) {
        val sharedPreferencesRepo = SharedPreferencesRepo(context)
        val locale = sharedPreferencesRepo.getLocale()
        if (locale != null) {
            Locale.setDefault(locale)
            val configuration = Configuration()
            configuration.setLocale(locale)
            context.resources.updateConfiguration(configuration,
                    context.resources.displayMetrics)
            // The application context has its own resources, so they are updated too, unless the
            // passed context is that same object.
            if (context != context.applicationContext)
                context.applicationContext.resources.updateConfiguration(configuration,
                        context.applicationContext.resources.displayMetrics)
        }
    }


}
