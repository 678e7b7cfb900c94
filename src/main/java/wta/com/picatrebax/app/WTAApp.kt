/*
 * Application class that supplies the Dagger injector, passes its base context and each
 * configuration change through RuntimeLocaleChanger, and initializes the Audience Network ads SDK
 * when the app process is created.
 */
package wta.com.picatrebax.app

import android.content.Context
import android.content.res.Configuration
import com.facebook.ads.AudienceNetworkAds
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import wta.com.picatrebax.di.DaggerAppComponent
import wta.com.picatrebax.tools.RuntimeLocaleChanger

class WTAApp : DaggerApplication() {

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        // The Dagger-generated component builder creates the injector from this application
        // instance.
        return DaggerAppComponent.builder().create(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(RuntimeLocaleChanger.wrapContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs after super, so the override is applied on top of the newly delivered
        // configuration.
        RuntimeLocaleChanger.overrideLocale(this)
    }

    override fun onCreate() {
        super.onCreate()
        AudienceNetworkAds.initialize(this)
    }

}
