/*
 * Supplies the greenrobot EventBus from AppModule.provideEventBus. Having no dependencies, the
 * factory is a stateless shared INSTANCE that create() returns.
 */
package app.di.providers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusFactory implements Factory<org.greenrobot.eventbus.EventBus> {
  private static final EventBusFactory INSTANCE = new EventBusFactory();

  @Override
  public org.greenrobot.eventbus.EventBus get() {
    return provideEventBus();
  }

  public static EventBusFactory create() {
    return INSTANCE;
  }

  /**
   * Throws NullPointerException with the message below if AppModule returns null.
   */
  public static org.greenrobot.eventbus.EventBus provideEventBus() {
    return Preconditions.checkNotNull(AppModule.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
