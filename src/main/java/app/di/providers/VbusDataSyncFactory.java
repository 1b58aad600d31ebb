/*
 * Supplies VbusDataSync objects to a Dagger graph. The constructor or create() keeps six providers
 * in final fields. Each get() resolves them and passes the values to the static
 * provideSyncManager. That method delegates to ContentProviderModule and refuses a null result.
 * Callers that already hold the six dependencies can call provideSyncManager directly and skip the
 * providers. The factory keeps no other state, and the fields never change after construction.
 */
package app.di.providers;

import android.content.Context;

import app.api.VbusDataApi;
import app.sync.VbusDataSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Unscoped factory for VbusDataSync, built by ContentProviderModule.provideVbusDataSync. Each get()
 * resolves all six dependencies and builds a new instance.
 */
public final class VbusDataSyncFactory implements Factory<VbusDataSync> {
   /**
    * The fields are declared in a different order from the constructor parameters, and only get()
    * reads them.
    */
   private final Provider<AccountStore> accountStoreProvider;
   private final Provider<VbusDataApi> vbusDataApiProvider;
   private final Provider<Context> contextProvider;
   private final Provider<RequestMetricProvider> requestMetricProvider;
   private final Provider<VbusDataProvider> vbusDataProvider;
   private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

   /**
    * Stores the providers without calling any of them, so building the factory resolves nothing.
    * The parameter order must stay the same as in create().
    */
   public VbusDataSyncFactory(Provider<Context> contextProvider, Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<VbusDataApi> vbusDataApiProvider, Provider<VbusDataProvider> vbusDataProvider, Provider<RequestMetricProvider> requestMetricProvider) {
      this.contextProvider = contextProvider;
      this.accountStoreProvider = accountStoreProvider;
      this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
      this.vbusDataApiProvider = vbusDataApiProvider;
      this.vbusDataProvider = vbusDataProvider;
      this.requestMetricProvider = requestMetricProvider;
   }

   /**
    * Static equivalent of the constructor, forwarding the six providers unchanged and in the same
    * order.
    */
   public static VbusDataSyncFactory create(Provider<Context> contextProvider, Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<VbusDataApi> vbusDataApiProvider, Provider<VbusDataProvider> vbusDataProvider, Provider<RequestMetricProvider> requestMetricProvider) {
      return new VbusDataSyncFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, vbusDataApiProvider, vbusDataProvider, requestMetricProvider);
   }

   /**
    * All six parameter types differ, so swapping two arguments in the module call below fails to
    * compile.
    */
   public static VbusDataSync provideSyncManager(Context context, AccountStore accountStore, HosAccountProperties accountProperties, VbusDataApi vbusDataApi, VbusDataProvider vbusDataProvider, RequestMetricProvider requestMetricProvider) {
      VbusDataSync sync = ContentProviderModule.provideVbusDataSync(context, accountStore, accountProperties, vbusDataApi, vbusDataProvider, requestMetricProvider);
      // A null from the module throws NullPointerException here.
      Preconditions.checkNotNull(sync, "Cannot return null from a non-@Nullable @Provides method");
      // The cast has no effect at runtime, because sync is already declared as VbusDataSync.
      return (VbusDataSync)sync;
   }

   /**
    * Providers are called left to right. If one throws, the later ones are skipped and the module
    * is never reached.
    */
   @Override
   public VbusDataSync get() {
      // Argument order follows provideSyncManager's signature, not the field declaration order.
      return provideSyncManager(this.contextProvider.get(), this.accountStoreProvider.get(), this.hosAccountPropertiesProvider.get(), this.vbusDataApiProvider.get(), this.vbusDataProvider.get(), this.requestMetricProvider.get());
   }
}
