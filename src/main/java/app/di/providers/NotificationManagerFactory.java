/*
 * Supplies the Android NotificationManager to Dagger. get() resolves a Context and passes it to
 * AppModule.provideNotificationManager, and a null from that module method fails fast.
 */
package app.di.providers;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationManagerFactory implements Factory<NotificationManager> {
   private final Provider<Context> contextProvider;

   public NotificationManagerFactory(Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }

   /**
    * The static create and provideNotificationManager let callers build this factory, or get the
    * manager from a Context directly, without calling get().
    */
   public static NotificationManagerFactory create(Provider<Context> contextProvider) {
      return new NotificationManagerFactory(contextProvider);
   }

   public static NotificationManager provideNotificationManager(Context context) {
      return (NotificationManager)Preconditions.checkNotNull(AppModule.provideNotificationManager(context), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public NotificationManager get() {
      // The Context provider is queried on each call, and no manager is kept by this factory.
      return provideNotificationManager(((Context)this.contextProvider.get()));
   }
}
