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
   private final Provider<AccountStore> accountProvider;
   private final Provider<VbusDataApi> clockProvider;
   private final Provider<Context> contextProvider;
   private final Provider<RequestMetricProvider> dataProvider;
   private final Provider<VbusDataProvider> eventProvider;
   private final Provider<HosAccountProperties> settingsProvider;

   /**
    * Match fields to arguments by type, not by name: clockProvider supplies VbusDataApi,
    * eventProvider supplies VbusDataProvider, and dataProvider supplies RequestMetricProvider.
    */
   public VbusDataSyncFactory(Provider<Context> contextProvider, Provider<AccountStore> accountProvider, Provider<HosAccountProperties> settingsProvider, Provider<VbusDataApi> clockProvider, Provider<VbusDataProvider> eventProvider, Provider<RequestMetricProvider> dataProvider) {
      this.contextProvider = contextProvider;
      this.accountProvider = accountProvider;
      this.settingsProvider = settingsProvider;
      this.clockProvider = clockProvider;
      this.eventProvider = eventProvider;
      this.dataProvider = dataProvider;
   }

   public static VbusDataSyncFactory create(Provider<Context> contextProvider, Provider<AccountStore> accountProvider, Provider<HosAccountProperties> settingsProvider, Provider<VbusDataApi> clockProvider, Provider<VbusDataProvider> eventProvider, Provider<RequestMetricProvider> dataProvider) {
      return new VbusDataSyncFactory(contextProvider, accountProvider, settingsProvider, clockProvider, eventProvider, dataProvider);
   }

   public static VbusDataSync provideSyncManager(Context context, AccountStore accountStore, HosAccountProperties accountProperties, VbusDataApi vbusDataApi, VbusDataProvider vbusDataProvider, RequestMetricProvider requestMetricProvider) {
      VbusDataSync sync = ContentProviderModule.provideVbusDataSync(context, accountStore, accountProperties, vbusDataApi, vbusDataProvider, requestMetricProvider);
      // A null from the module throws NullPointerException here.
      Preconditions.checkNotNull(sync, "Cannot return null from a non-@Nullable @Provides method");
      return (VbusDataSync)sync;
   }

   @Override
   public VbusDataSync get() {
      // Argument order follows provideSyncManager's signature, not the field declaration order.
      return provideSyncManager(this.contextProvider.get(), this.accountProvider.get(), this.settingsProvider.get(), this.clockProvider.get(), this.eventProvider.get(), this.dataProvider.get());
   }
}
