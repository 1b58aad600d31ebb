/*
 * Supplies a DeviceManagerConnectionDbHelper to Dagger by calling
 * ContentProviderModule.provideSyncProvider with a Context from the held provider. get() resolves
 * the Context on each call and routes it through the static method.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DeviceManagerConnectionDbHelperFactory implements Factory<DeviceManagerConnectionDbHelper> {
  private final Provider<Context> contextProvider;

  public DeviceManagerConnectionDbHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceManagerConnectionDbHelper get() {
    return provideSyncProvider(contextProvider.get());
  }

  public static DeviceManagerConnectionDbHelperFactory create(Provider<Context> contextProvider) {
    return new DeviceManagerConnectionDbHelperFactory(contextProvider);
  }

  public static DeviceManagerConnectionDbHelper provideSyncProvider(Context context) {
    // A null from the module is turned into a NullPointerException with this message, so injected
    // helpers are never null.
    return Preconditions.checkNotNull(ContentProviderModule.provideSyncProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
