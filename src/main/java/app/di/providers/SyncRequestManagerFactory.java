/*
 * Supplies SyncRequestManager by resolving a Context and a NetworkUtil and passing both to
 * AppModule.provideSyncAdapter. Each get() repeats the resolution and the module call.
 */
package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.NetworkUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SyncRequestManagerFactory implements Factory<SyncRequestManager> {
  private final Provider<Context> contextProvider;

  private final Provider<NetworkUtil> networkUtilProvider;

  public SyncRequestManagerFactory(Provider<Context> contextProvider,
      Provider<NetworkUtil> networkUtilProvider) {
    this.contextProvider = contextProvider;
    this.networkUtilProvider = networkUtilProvider;
  }

  public static SyncRequestManagerFactory create(Provider<Context> contextProvider,
      Provider<NetworkUtil> networkUtilProvider) {
    return new SyncRequestManagerFactory(contextProvider, networkUtilProvider);
  }

  /**
   * The NetworkUtil arrives as the parameter clock and is passed through unchanged. A null
   * SyncRequestManager from the module throws NullPointerException rather than being returned.
   */
  public static SyncRequestManager provideSyncAdapter(Context context, NetworkUtil clock) {
    SyncRequestManager syncAdapter = AppModule.provideSyncAdapter(context, clock);
    return Preconditions.checkNotNull(syncAdapter, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Context is resolved before NetworkUtil.
   */
  @Override
  public SyncRequestManager get() {
    return provideSyncAdapter(contextProvider.get(), networkUtilProvider.get());
  }
}
