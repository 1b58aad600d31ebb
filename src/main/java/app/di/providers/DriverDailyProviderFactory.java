/*
 * Supplies a DriverDailyProvider to Dagger. get() takes a Context from the injected provider and
 * passes it to ContentProviderModule.provideLogProvider. A null result is rejected with a
 * NullPointerException.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.DriverDailyProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DriverDailyProviderFactory implements Factory<DriverDailyProvider> {
   private final Provider<Context> contextProvider;

   public DriverDailyProviderFactory(Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }

   public static DriverDailyProviderFactory create(Provider<Context> contextProvider) {
      return new DriverDailyProviderFactory(contextProvider);
   }

   public static DriverDailyProvider provideDatabase(Context context) {
      return (DriverDailyProvider)Preconditions.checkNotNull(ContentProviderModule.provideLogProvider(context), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public DriverDailyProvider get() {
      // Nothing is cached here. Every get() fetches the Context again and calls the module method
      // again.
      return provideDatabase((Context)this.contextProvider.get());
   }
}
