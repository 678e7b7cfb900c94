/*
 * Defines the subcomponent that injects a single MainActivity and binds its factory into the
 * class-keyed AndroidInjector.Factory map under MainActivity.class for the dispatching injector.
 * The private constructor prevents instantiation; only the abstract binding is used.
 */
package wta.com.picatrebax.di;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import wta.com.picatrebax.activity.MainActivity;

@dagger.Module(subcomponents = InjectorsModule_MainActivity.MainActivitySubcomponent.class)
public abstract class InjectorsModule_MainActivity {
  private InjectorsModule_MainActivity() {}

  @Binds
  @IntoMap
  @ClassKey(MainActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MainActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<MainActivity> {}
  }
}
