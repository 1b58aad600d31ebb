/*
 * Supplies a Handler through ServiceModule.createHandler, bound to a HandlerThread taken from its
 * provider, and rejects a null result.
 */
package app.di.providers;

import android.os.Handler;
import android.os.HandlerThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HandlerFactory implements Factory<Handler> {
   private final Provider<HandlerThread> threadProvider;

   public HandlerFactory(Provider<HandlerThread> threadProvider) {
      this.threadProvider = threadProvider;
   }

   public static HandlerFactory create(Provider<HandlerThread> threadProvider) {
      return new HandlerFactory(threadProvider);
   }

   public static Handler provideHandler(HandlerThread thread) {
      Handler handler = ServiceModule.createHandler(thread);
      Preconditions.checkNotNull(handler, "Cannot return null from a non-@Nullable @Provides method");
      return (Handler)handler;
   }

   @Override
   public Handler get() {
      // Each call builds a new Handler. Whether the underlying thread is shared depends on the
      // provider passed to the constructor.
      return provideHandler(this.threadProvider.get());
   }
}
