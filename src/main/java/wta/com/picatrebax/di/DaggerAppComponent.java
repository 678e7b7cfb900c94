/*
 * Wires the app's object graph: the Builder takes the WTAApp, the constructor runs initialize once
 * to create every provider, and inject(WTAApp) gives the app a DispatchingAndroidInjector. That
 * injector maps AuthActivity, MainActivity and CoursesFragment to factories for per-instance
 * subcomponents, which the inner classes implement. Only the AuthActivity subcomponent injects
 * anything: the ViewModelFactory built from a two-entry map of ViewModel providers and shared
 * across the component. All provider fields are set in initialize, so every later call relies on
 * the constructor having run it first.
 */
package wta.com.picatrebax.di;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import wta.com.picatrebax.activity.AuthActivity;
import wta.com.picatrebax.activity.AuthActivity_MembersInjector;
import wta.com.picatrebax.activity.MainActivity;
import wta.com.picatrebax.app.WTAApp;
import wta.com.picatrebax.fragment.CoursesFragment;
import wta.com.picatrebax.view_model.AuthViewModel;
import wta.com.picatrebax.view_model.AuthViewModel_Factory;
import wta.com.picatrebax.view_model.CoursesViewModel;
import wta.com.picatrebax.view_model.CoursesViewModel_Factory;
import wta.com.picatrebax.view_model.viewmodelfactory.ViewModelFactory;
import wta.com.picatrebax.view_model.viewmodelfactory.ViewModelFactory_Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAppComponent implements AppComponent {
  // Each get() returns a new factory object; these factories hold no state, so the only cost is an
  // allocation.
  private Provider<InjectorsModule_AuthActivity.AuthActivitySubcomponent.Factory> authActivitySubcomponentFactoryProvider;

  private Provider<InjectorsModule_MainActivity.MainActivitySubcomponent.Factory> mainActivitySubcomponentFactoryProvider;

  private Provider<InjectorsModule_CoursesFragment.CoursesFragmentSubcomponent.Factory> coursesFragmentSubcomponentFactoryProvider;

  // Holds the AuthViewModel and CoursesViewModel providers, keyed by class, and is passed to
  // ViewModelFactory_Factory.
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  // Wrapped in DoubleCheck, so the first get() creates the ViewModelFactory and every later get()
  // on this component returns that same instance.
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  // This is the only caller of initialize, so each component sets up its providers exactly once.
  private DaggerAppComponent(WTAApp wtaAppParam) {

    initialize(wtaAppParam);

  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  // The map is rebuilt on every call and pairs each injectable class with the provider of its
  // subcomponent factory; the raw Provider casts are needed because the field types are narrower
  // than the map's value type.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>of(AuthActivity.class, (Provider) authActivitySubcomponentFactoryProvider, MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider, CoursesFragment.class, (Provider) coursesFragmentSubcomponentFactoryProvider);
  }

  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    // No string-keyed factories are registered, so only the three class entries can supply an
    // injector.
    return DispatchingAndroidInjector_Factory.newInstance(getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final WTAApp wtaAppParam) {
    this.authActivitySubcomponentFactoryProvider = new Provider<InjectorsModule_AuthActivity.AuthActivitySubcomponent.Factory>() {
      @Override
      public InjectorsModule_AuthActivity.AuthActivitySubcomponent.Factory get() {
        return new AuthActivitySubcomponentFactory();
      }
    };
    this.mainActivitySubcomponentFactoryProvider = new Provider<InjectorsModule_MainActivity.MainActivitySubcomponent.Factory>() {
      @Override
      public InjectorsModule_MainActivity.MainActivitySubcomponent.Factory get() {
        return new MainActivitySubcomponentFactory();
      }
    };
    this.coursesFragmentSubcomponentFactoryProvider = new Provider<InjectorsModule_CoursesFragment.CoursesFragmentSubcomponent.Factory>() {
      @Override
      public InjectorsModule_CoursesFragment.CoursesFragmentSubcomponent.Factory get() {
        return new CoursesFragmentSubcomponentFactory();
      }
    };
    // The 2 matches the number of put calls that follow, one for AuthViewModel and one for
    // CoursesViewModel.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2).put(AuthViewModel.class, (Provider) AuthViewModel_Factory.create()).put(CoursesViewModel.class, (Provider) CoursesViewModel_Factory.create()).build();
    // This must run after the map field is assigned, because ViewModelFactory_Factory.create
    // receives that map provider itself.
    this.viewModelFactoryProvider = DoubleCheck.provider((Provider) ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  @Override
  public void inject(WTAApp app) {
    injectWTAApp(app);
  }

  // Builds a new DispatchingAndroidInjector each time, from the current subcomponent factory
  // providers.
  private WTAApp injectWTAApp(WTAApp instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, getDispatchingAndroidInjectorOfObject());
    return instance;
  }

  private static final class Builder extends AppComponent.Builder {
    private WTAApp seedInstance;

    @Override
    public void seedInstance(WTAApp instance) {
      // Rejects null right away, so build() fails its requirement check only when seedInstance was
      // never called.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public AppComponent build() {
      // Throws if no WTAApp was seeded; otherwise the constructor runs initialize for the new
      // component.
      Preconditions.checkBuilderRequirement(seedInstance, WTAApp.class);
      return new DaggerAppComponent(seedInstance);
    }
  }

  private final class AuthActivitySubcomponentFactory implements InjectorsModule_AuthActivity.AuthActivitySubcomponent.Factory {
    @Override
    public InjectorsModule_AuthActivity.AuthActivitySubcomponent create(AuthActivity arg0) {
      // A null activity is rejected before any subcomponent is created.
      Preconditions.checkNotNull(arg0);
      return new AuthActivitySubcomponentImpl(arg0);
    }
  }

  private final class AuthActivitySubcomponentImpl implements InjectorsModule_AuthActivity.AuthActivitySubcomponent {
    /**
     * The activity is accepted but not stored; injection needs only the component's shared
     * providers.
     */
    private AuthActivitySubcomponentImpl(AuthActivity authActivityParam) {
    }

    private AuthActivity injectAuthActivity(AuthActivity instance) {
      // Every AuthActivity gets the same ViewModelFactory, because this provider is the
      // DoubleCheck-wrapped one.
      AuthActivity_MembersInjector.injectFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(AuthActivity authActivity) {
      injectAuthActivity(authActivity);
    }
  }

  private final class MainActivitySubcomponentFactory implements InjectorsModule_MainActivity.MainActivitySubcomponent.Factory {
    @Override
    public InjectorsModule_MainActivity.MainActivitySubcomponent create(MainActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new MainActivitySubcomponentImpl(arg0);
    }
  }

  private final class MainActivitySubcomponentImpl implements InjectorsModule_MainActivity.MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivity mainActivityParam) {
    }

    /**
     * Injects no members into MainActivity; the subcomponent gives the dispatching injector an
     * entry for that class.
     */
    @Override
    public void inject(MainActivity mainActivity) {
    }
  }

  private final class CoursesFragmentSubcomponentFactory implements InjectorsModule_CoursesFragment.CoursesFragmentSubcomponent.Factory {
    @Override
    public InjectorsModule_CoursesFragment.CoursesFragmentSubcomponent create(CoursesFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new CoursesFragmentSubcomponentImpl(arg0);
    }
  }

  private final class CoursesFragmentSubcomponentImpl implements InjectorsModule_CoursesFragment.CoursesFragmentSubcomponent {
    private CoursesFragmentSubcomponentImpl(CoursesFragment coursesFragmentParam) {
    }

    /**
     * Injects no members into CoursesFragment; like MainActivity, it exists only so the class has
     * an injector entry.
     */
    @Override
    public void inject(CoursesFragment coursesFragment) {
    }
  }
}
