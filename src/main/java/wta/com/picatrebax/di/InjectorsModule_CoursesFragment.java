/*
 * Defines the subcomponent that injects a single CoursesFragment and binds its factory into the
 * class-keyed AndroidInjector.Factory map, so lookups under CoursesFragment.class find it. The
 * private constructor prevents instantiation; only the abstract binding and nested interfaces
 * matter.
 */
package wta.com.picatrebax.di;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import wta.com.picatrebax.fragment.CoursesFragment;

@dagger.Module(subcomponents = InjectorsModule_CoursesFragment.CoursesFragmentSubcomponent.class)
public abstract class InjectorsModule_CoursesFragment {
  private InjectorsModule_CoursesFragment() {}

  @Binds
  @IntoMap
  @ClassKey(CoursesFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(CoursesFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface CoursesFragmentSubcomponent extends AndroidInjector<CoursesFragment> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<CoursesFragment> {}
  }
}
