/*
 * Supplies a DriverCalcDbHelper to Dagger through
 * ContentProviderModule.provideSyncAdapterProvider, which receives a Context and a
 * SyncRequestManager. get() resolves both providers on each call and passes them to the static
 * method, which can also be called directly with values.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DriverCalcDbHelperFactory implements Factory<DriverCalcDbHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<SyncRequestManager> syncRequestManagerProvider;

  public DriverCalcDbHelperFactory(Provider<Context> contextProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    this.contextProvider = contextProvider;
    this.syncRequestManagerProvider = syncRequestManagerProvider;
  }

  @Override
  public DriverCalcDbHelper get() {
    // Context is resolved before SyncRequestManager because Java evaluates arguments left to
    // right.
    return provideSyncAdapterProvider(contextProvider.get(), syncRequestManagerProvider.get());
  }

  public static DriverCalcDbHelperFactory create(Provider<Context> contextProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    return new DriverCalcDbHelperFactory(contextProvider, syncRequestManagerProvider);
  }

  public static DriverCalcDbHelper provideSyncAdapterProvider(Context context,
      SyncRequestManager syncRequestManager) {
    // A null from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(ContentProviderModule.provideSyncAdapterProvider(context, syncRequestManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
