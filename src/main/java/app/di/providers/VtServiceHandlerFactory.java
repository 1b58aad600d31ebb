/*
 * Makes an android.os.Handler for a HandlerThread by calling ServiceModuleFactories.createHandler
 * and refusing null. get() first obtains the HandlerThread from its provider, so the handler's
 * thread is whatever that provider returns on that call.
 */
package app.di.providers;

import android.os.Handler;
import android.os.HandlerThread;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VtServiceHandlerFactory implements Factory<Handler> {
  private final Provider<HandlerThread> handlerThreadProvider;

  public VtServiceHandlerFactory(Provider<HandlerThread> handlerThreadProvider) {
    this.handlerThreadProvider = handlerThreadProvider;
  }

  public static VtServiceHandlerFactory create(Provider<HandlerThread> handlerThreadProvider) {
    return new VtServiceHandlerFactory(handlerThreadProvider);
  }

  public static Handler provideHandler(HandlerThread handlerThread) {
    Handler handler = ServiceModuleFactories.createHandler(handlerThread);
    // Null from the module method surfaces here as a NullPointerException with this message.
    return Preconditions.checkNotNull(handler, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Handler get() {
    return provideHandler(handlerThreadProvider.get());
  }
}
