/*
 * Dagger factory for AuthViewModel: create() hands out one shared stateless factory, while get()
 * and newInstance() build a new view model on every call.
 */
package wta.com.picatrebax.view_model;

import dagger.internal.Factory;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private static final AuthViewModel_Factory INSTANCE = new AuthViewModel_Factory();

  @Override
  public AuthViewModel get() {
    return new AuthViewModel();
  }

  public static AuthViewModel_Factory create() {
    return INSTANCE;
  }

  public static AuthViewModel newInstance() {
    return new AuthViewModel();
  }
}
