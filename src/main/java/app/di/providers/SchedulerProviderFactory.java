/*
 * Supplies SchedulerProvider from AppModule.provideTimeSource, which takes no arguments. get()
 * delegates to provideClock, which throws NullPointerException if the module returns null.
 */
package app.di.providers;

import app.rx.SchedulerProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SchedulerProviderFactory implements Factory<SchedulerProvider> {
  /**
   * Having no dependencies, the factory is stateless, so one shared instance serves every create()
   * call.
   */
  private static final SchedulerProviderFactory INSTANCE = new SchedulerProviderFactory();

  public static SchedulerProviderFactory create() {
    return INSTANCE;
  }

  public static SchedulerProvider provideClock() {
    SchedulerProvider schedulerProvider = AppModule.provideTimeSource();
    return Preconditions.checkNotNull(schedulerProvider, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Calls the module anew each time, because this factory keeps no instance of the result.
   */
  @Override
  public SchedulerProvider get() {
    return provideClock();
  }
}
