/*
 * Supplies the MediaFileManager type that GsonFactory takes as its seventeenth input, building it
 * from a Context and an ApiClient on each get().
 */
package app.di.providers;

import android.content.Context;

import app.api.adapter.MediaFileManager;
import app.network.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * This factory yields a MediaFileManager, built by AppModule.provideMediaSource
 * from a Context and the ApiClient.
 */
public final class MediaFileManagerFactory implements Factory<MediaFileManager> {
   /**
    * Declared before contextProvider, but the constructor, create and get all take the Context
    * first and the ApiClient second.
    */
   private final Provider<ApiClient> clientProvider;
   private final Provider<Context> contextProvider;

   public MediaFileManagerFactory(Provider<Context> contextProvider, Provider<ApiClient> clientProvider) {
      this.contextProvider = contextProvider;
      this.clientProvider = clientProvider;
   }

   /**
    * Only forwards both providers, in the same Context-then-ApiClient order as the constructor.
    */
   public static MediaFileManagerFactory create(Provider<Context> contextProvider, Provider<ApiClient> clientProvider) {
      return new MediaFileManagerFactory(contextProvider, clientProvider);
   }

   public static MediaFileManager provideApiService(Context context, ApiClient apiClient) {
      // A null from provideMediaSource throws NullPointerException with this message.
      return (MediaFileManager)Preconditions.checkNotNull(AppModule.provideMediaSource(context, apiClient), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public MediaFileManager get() {
      // The Context is fetched before the ApiClient, and both are fetched again on every call.
      return provideApiService((Context)this.contextProvider.get(), (ApiClient)this.clientProvider.get());
   }
}
