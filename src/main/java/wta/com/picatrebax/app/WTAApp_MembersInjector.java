/*
 * Gives a WTAApp its DispatchingAndroidInjector by taking one from the held provider and passing
 * it to the DaggerApplication field setter.
 */
package wta.com.picatrebax.app;

import dagger.MembersInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class WTAApp_MembersInjector implements MembersInjector<WTAApp> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  public WTAApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
  }

  public static MembersInjector<WTAApp> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider) {
    return new WTAApp_MembersInjector(androidInjectorProvider);
  }

  @Override
  public void injectMembers(WTAApp instance) {
    // Each injection calls the provider again, so whether two apps share one injector depends
    // entirely on what that provider returns.
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
  }
}
