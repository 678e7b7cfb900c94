/*
 * Declares AuthActivity, MainActivity and CoursesFragment injectable through Android injection;
 * each method corresponds to a subcomponent module, such as InjectorsModule_AuthActivity, and its
 * class-keyed map entry.
 */
package wta.com.picatrebax.di;

import dagger.android.ContributesAndroidInjector;

import wta.com.picatrebax.activity.AuthActivity;
import wta.com.picatrebax.activity.MainActivity;
import wta.com.picatrebax.fragment.CoursesFragment;

@dagger.Module
abstract class InjectorsModule {

    @ContributesAndroidInjector
    abstract AuthActivity authActivity();

    @ContributesAndroidInjector
    abstract MainActivity mainActivity();

    @ContributesAndroidInjector
    abstract CoursesFragment coursesFragment();
}
