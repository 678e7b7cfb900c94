/*
 * Puts view models into a Dagger map keyed by their class and binds ViewModelFactory as the
 * ViewModelProvider.Factory, so that one factory can serve each registered view model.
 */
package wta.com.picatrebax.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

import wta.com.picatrebax.view_model.AuthViewModel
import wta.com.picatrebax.view_model.CoursesViewModel
import wta.com.picatrebax.view_model.viewmodelfactory.ViewModelFactory
import wta.com.picatrebax.view_model.viewmodelfactory.ViewModelKey

@Suppress("UNUSED")
@Module
abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(AuthViewModel::class)
    internal abstract fun bindLoginViewModel(loginViewModel: AuthViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CoursesViewModel::class)
    internal abstract fun bindCoursesViewModel(coursesViewModel: CoursesViewModel): ViewModel

    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory
}
