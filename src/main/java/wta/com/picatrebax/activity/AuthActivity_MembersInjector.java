/*
 * Sets the ViewModelProvider.Factory field on an AuthActivity, either through the held provider in
 * injectMembers or directly through the static injectFactory, which DaggerAppComponent calls with
 * its shared ViewModelFactory.
 */
package wta.com.picatrebax.activity;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public AuthActivity_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<AuthActivity> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new AuthActivity_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(AuthActivity instance) {
    injectFactory(instance, factoryProvider.get());
  }

  /**
   * Writes straight into the field, so that field must be visible from this package, and any
   * earlier value is overwritten.
   */
  public static void injectFactory(
      AuthActivity instance, ViewModelProvider.Factory factory) {
    instance.factory = factory;
  }
}
