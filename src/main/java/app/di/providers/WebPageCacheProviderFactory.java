/*
 * Supplies a WebPageCacheProvider that ContentProviderModule.provideVersionProvider builds from a
 * Context fetched from the provider on each get().
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WebPageCacheProviderFactory implements Factory<WebPageCacheProvider> {
   private final Provider<Context> contextProvider;

   public WebPageCacheProviderFactory(Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }

   public static WebPageCacheProviderFactory create(Provider<Context> contextProvider) {
      return new WebPageCacheProviderFactory(contextProvider);
   }

   /**
    * A null return from ContentProviderModule throws a NullPointerException with the message below
    * instead of reaching callers. Nothing is cached here, so each call yields whatever the module
    * returns.
    */
   public static WebPageCacheProvider provideWebPageCacheProvider(Context context) {
      WebPageCacheProvider provider = ContentProviderModule.provideVersionProvider(context);
      Preconditions.checkNotNull(provider, "Cannot return null from a non-@Nullable @Provides method");
      return (WebPageCacheProvider)provider;
   }

   @Override
   public WebPageCacheProvider get() {
      return provideWebPageCacheProvider(this.contextProvider.get());
   }
}
