/*
 * Supplies a WorkOrderProvider by passing a Context and a WorkOrderMediaDbHelper, each fetched
 * from its own provider, to ContentProviderModule.provideWorkOrderProvider, and rejects a null
 * result.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WorkOrderProviderFactory implements Factory<WorkOrderProvider> {
   private final Provider<Context> contextProvider;
   /**
    * Has the same element type that WorkOrderMediaDbHelperFactory produces, so that factory can
    * serve here.
    */
   private final Provider<WorkOrderMediaDbHelper> mediaDbHelperProvider;

   public WorkOrderProviderFactory(Provider<Context> contextProvider, Provider<WorkOrderMediaDbHelper> mediaDbHelperProvider) {
      this.contextProvider = contextProvider;
      this.mediaDbHelperProvider = mediaDbHelperProvider;
   }

   public static WorkOrderProviderFactory create(Provider<Context> contextProvider, Provider<WorkOrderMediaDbHelper> mediaDbHelperProvider) {
      return new WorkOrderProviderFactory(contextProvider, mediaDbHelperProvider);
   }

   /**
    * Arguments go in the order context, then media helper. A null from the module throws a
    * NullPointerException instead of being returned.
    */
   public static WorkOrderProvider provideWorkOrderProvider(Context context, WorkOrderMediaDbHelper mediaDbHelper) {
      WorkOrderProvider provider = ContentProviderModule.provideWorkOrderProvider(context, mediaDbHelper);
      Preconditions.checkNotNull(provider, "Cannot return null from a non-@Nullable @Provides method");
      return (WorkOrderProvider)provider;
   }

   @Override
   public WorkOrderProvider get() {
      // Both providers are asked on every call, context first.
      return provideWorkOrderProvider(this.contextProvider.get(), this.mediaDbHelperProvider.get());
   }
}
