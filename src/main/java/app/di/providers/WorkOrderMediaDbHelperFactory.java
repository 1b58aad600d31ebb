/*
 * Supplies a WorkOrderMediaDbHelper from ContentProviderModule.provideGeoProvider, using a Context
 * fetched from its provider, and rejects a null result.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WorkOrderMediaDbHelperFactory implements Factory<WorkOrderMediaDbHelper> {
   private final Provider<Context> contextProvider;

   public WorkOrderMediaDbHelperFactory(Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }

   public static WorkOrderMediaDbHelperFactory create(Provider<Context> contextProvider) {
      return new WorkOrderMediaDbHelperFactory(contextProvider);
   }

   /**
    * Its result is the second argument type that WorkOrderProviderFactory needs. A null from the
    * module throws a NullPointerException here.
    */
   public static WorkOrderMediaDbHelper provideWorkOrderMediaDbHelper(Context context) {
      WorkOrderMediaDbHelper helper = ContentProviderModule.provideGeoProvider(context);
      Preconditions.checkNotNull(helper, "Cannot return null from a non-@Nullable @Provides method");
      return (WorkOrderMediaDbHelper)helper;
   }

   @Override
   public WorkOrderMediaDbHelper get() {
      // The Context is requested on each call.
      return provideWorkOrderMediaDbHelper(this.contextProvider.get());
   }
}
