/*
 * Root singleton-scoped Dagger component that injects WTAApp, built from the support-injection,
 * view-model and app modules.
 */
package wta.com.picatrebax.di

import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule

import javax.inject.Singleton

import wta.com.picatrebax.app.WTAApp

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class,
    ViewModelModule::class,
    AppModule::class])
interface AppComponent : AndroidInjector<WTAApp> {

    @Component.Builder
    abstract class Builder : AndroidInjector.Builder<WTAApp>()
}
