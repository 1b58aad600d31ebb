/*
 * Yields a StateLocator from a Context and a SchedulerProvider by calling
 * AppModule.provideFormatter, whose result must not be null. get() resolves both providers,
 * Context first, on each call and passes them through the static provideConfig, which callers
 * holding both values can use without providers.
 */
package app.di.providers;

import android.content.Context;
import app.rx.SchedulerProvider;
import app.geo.StateLocator;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StateLocatorFactory implements Factory<StateLocator> {
  private final Provider<Context> contextProvider;

  /**
   * Holds a Provider of SchedulerProvider, not a SchedulerProvider itself; get() unwraps it on
   * each call.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  public StateLocatorFactory(Provider<Context> contextProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static StateLocatorFactory create(Provider<Context> contextProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new StateLocatorFactory(contextProvider, schedulerProvider);
  }

  public static StateLocator provideConfig(Context context, SchedulerProvider schedulerProvider) {
    StateLocator stateLocator = AppModule.provideFormatter(context, schedulerProvider);
    return Preconditions.checkNotNull(stateLocator, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public StateLocator get() {
    return provideConfig(contextProvider.get(), schedulerProvider.get());
  }
}
