/*
 * Supplies a HandlerThread from ServiceModuleFactories.createServiceThread with no inputs, null
 * rejected.
 */
package app.di.providers;

import android.os.HandlerThread;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VtServiceThreadFactory implements Factory<HandlerThread> {
  /**
   * The factory holds no state, so one shared instance serves every create() call.
   */
  private static final VtServiceThreadFactory INSTANCE = new VtServiceThreadFactory();

  public static VtServiceThreadFactory create() {
    return INSTANCE;
  }

  public static HandlerThread provideHandlerThread() {
    HandlerThread handlerThread = ServiceModuleFactories.createServiceThread();
    return Preconditions.checkNotNull(handlerThread, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public HandlerThread get() {
    // Each get() calls the module method again; this class keeps no thread.
    return provideHandlerThread();
  }
}
