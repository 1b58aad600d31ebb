/*
 * Supplies an EventFactory from AppModule.provideFeatureSet(). The factory has no dependencies and
 * holds no state, so create() always returns the single static INSTANCE, and each get() calls the
 * module method again.
 */
package app.di.providers;

import app.driverhistory.EventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventFactoryFactory implements Factory<EventFactory> {
  private static final EventFactoryFactory INSTANCE = new EventFactoryFactory();

  @Override
  public EventFactory get() {
    return provideGlobalInstance();
  }

  public static EventFactoryFactory create() {
    return INSTANCE;
  }

  public static EventFactory provideGlobalInstance() {
    return Preconditions.checkNotNull(AppModule.provideFeatureSet(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
