/*
 * Supplies a WorkOrderCheckInOutProvider by passing a Context from its provider to
 * ContentProviderModule.provideUnitProvider and rejecting a null result.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WorkOrderCheckInOutProviderFactory implements Factory<WorkOrderCheckInOutProvider> {
   private final Provider<Context> contextProvider;

   public WorkOrderCheckInOutProviderFactory(Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }

   public static WorkOrderCheckInOutProviderFactory create(Provider<Context> contextProvider) {
      return new WorkOrderCheckInOutProviderFactory(contextProvider);
   }

   /**
    * Can be called without a provider. Nothing is cached, so each call returns whatever the module
    * method builds, and a null makes checkNotNull throw a NullPointerException.
    */
   public static WorkOrderCheckInOutProvider provideWorkOrderCheckInOutProvider(Context context) {
      WorkOrderCheckInOutProvider provider = ContentProviderModule.provideUnitProvider(context);
      Preconditions.checkNotNull(provider, "Cannot return null from a non-@Nullable @Provides method");
      return (WorkOrderCheckInOutProvider)provider;
   }

   @Override
   public WorkOrderCheckInOutProvider get() {
      // The Context is fetched again on every call.
      return provideWorkOrderCheckInOutProvider(this.contextProvider.get());
   }
}
