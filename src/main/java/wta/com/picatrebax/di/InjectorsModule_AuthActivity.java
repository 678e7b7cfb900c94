/*
 * Defines the subcomponent that injects a single AuthActivity and binds its factory into the
 * class-keyed AndroidInjector.Factory map, where the dispatching injector finds it under
 * AuthActivity.class. The private constructor prevents instantiation; only the abstract binding is
 * used.
 */
package wta.com.picatrebax.di;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import wta.com.picatrebax.activity.AuthActivity;

@dagger.Module(subcomponents = InjectorsModule_AuthActivity.AuthActivitySubcomponent.class)
public abstract class InjectorsModule_AuthActivity {
  private InjectorsModule_AuthActivity() {}

  @Binds
  @IntoMap
  @ClassKey(AuthActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(AuthActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface AuthActivitySubcomponent extends AndroidInjector<AuthActivity> {
    @Subcomponent.Factory
    public interface Factory extends AndroidInjector.Factory<AuthActivity> {}
  }
}
