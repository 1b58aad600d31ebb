/*
 * Yields a VbusDataProvider by reading a Context from its one provider and calling
 * ContentProviderModule.provideMessageProvider with it. Nothing is cached, so each get() call
 * repeats that call.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.VbusDataProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VbusDataProviderFactory implements Factory<VbusDataProvider> {
  private final Provider<Context> contextProvider;

  public VbusDataProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VbusDataProvider get() {
    return provideStorageC(contextProvider.get());
  }

  public static VbusDataProviderFactory create(Provider<Context> contextProvider) {
    return new VbusDataProviderFactory(contextProvider);
  }

  public static VbusDataProvider provideStorageC(Context context) {
    VbusDataProvider result = ContentProviderModule.provideMessageProvider(context);
    // Converts a null module result into a NullPointerException with this message.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
