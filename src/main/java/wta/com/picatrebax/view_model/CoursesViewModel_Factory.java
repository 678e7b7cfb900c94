/*
 * Dagger factory for CoursesViewModel: create() returns the shared factory, while get() and
 * newInstance() each build a new view model.
 */
package wta.com.picatrebax.view_model;

import dagger.internal.Factory;

public final class CoursesViewModel_Factory implements Factory<CoursesViewModel> {
  /**
   * Holds no state, so one instance serves every injection site.
   */
  private static final CoursesViewModel_Factory INSTANCE = new CoursesViewModel_Factory();

  @Override
  public CoursesViewModel get() {
    return new CoursesViewModel();
  }

  public static CoursesViewModel_Factory create() {
    return INSTANCE;
  }

  public static CoursesViewModel newInstance() {
    return new CoursesViewModel();
  }
}
