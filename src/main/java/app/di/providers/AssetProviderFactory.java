/*
 * Hands Dagger an AssetProvider built by ContentProviderModule.provideDatabaseUpgrader from a
 * Context. get() resolves the Context provider on each call, and the static method can also be
 * called directly.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.AssetProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AssetProviderFactory implements Factory<AssetProvider> {
  private final Provider<Context> context;

  public AssetProviderFactory(Provider<Context> context) {
    this.context = context;
  }

  public static AssetProviderFactory create(Provider<Context> context) {
    return new AssetProviderFactory(context);
  }

  public static AssetProvider provideDatabaseHelper(Context context) {
    AssetProvider provideDatabaseHelper = ContentProviderModule.provideDatabaseUpgrader(context);
    // Turns a null result into a NullPointerException with this message instead of returning it.
    Preconditions.checkNotNull(provideDatabaseHelper, "Cannot return null from a non-@Nullable @Provides method");
    return provideDatabaseHelper;
  }

  @Override
  public AssetProvider get() {
    return provideDatabaseHelper(context.get());
  }
}
