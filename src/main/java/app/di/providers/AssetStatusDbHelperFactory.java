/*
 * Hands Dagger an AssetStatusDbHelper built by ContentProviderModule.provideDatabaseMigrator from
 * a Context, resolving the Context provider on every get() call.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AssetStatusDbHelperFactory implements Factory<AssetStatusDbHelper> {
  private final Provider<Context> context;

  public AssetStatusDbHelperFactory(Provider<Context> context) {
    this.context = context;
  }

  public static AssetStatusDbHelperFactory create(Provider<Context> context) {
    return new AssetStatusDbHelperFactory(context);
  }

  public static AssetStatusDbHelper provideSecondaryDatabase(Context context) {
    AssetStatusDbHelper provideSecondaryDatabase = ContentProviderModule.provideDatabaseMigrator(context);
    // A null from the module fails fast here as a NullPointerException carrying this message, so
    // get() never returns null to the code that injects it.
    Preconditions.checkNotNull(provideSecondaryDatabase, "Cannot return null from a non-@Nullable @Provides method");
    return provideSecondaryDatabase;
  }

  @Override
  public AssetStatusDbHelper get() {
    return provideSecondaryDatabase(context.get());
  }
}
