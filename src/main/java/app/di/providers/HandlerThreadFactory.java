/*
 * Supplies the started HandlerThread from ServiceModule.createVbusThread. The factory has no
 * inputs, so it is kept as one shared instance.
 */
package app.di.providers;

import android.os.HandlerThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HandlerThreadFactory implements Factory<HandlerThread> {
   private static final HandlerThreadFactory INSTANCE = new HandlerThreadFactory();

   public static HandlerThreadFactory create() {
      return INSTANCE;
   }

   public static HandlerThread provideHandlerThread() {
      HandlerThread thread = ServiceModule.createVbusThread();
      Preconditions.checkNotNull(thread, "Cannot return null from a non-@Nullable @Provides method");
      return (HandlerThread)thread;
   }

   @Override
   public HandlerThread get() {
      // Each call starts another thread, because createVbusThread creates a new one every time.
      return provideHandlerThread();
   }
}
