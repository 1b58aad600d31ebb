package app.di.providers;

import android.content.Context;

import app.api.DriverCalcSync;
import app.sync.DriverCalcSyncAdapter;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a DriverCalcSyncAdapter through ContentProviderModule.provideDriverCalcSyncAdapter. The
 * field names do not follow their types: authProvider supplies AccountStore, userSessionProvider
 * HosAccountProperties, settingsProvider DriverCalcSync, eventProvider DriverCalcDbHelper,
 * vehicleProvider DriverHistoryDao and driverProvider RequestMetricProvider.
 */
public final class DriverCalcSyncAdapterFactory implements Factory<DriverCalcSyncAdapter> {
   private final Provider<AccountStore> authProvider;
   private final Provider<Context> contextProvider;
   private final Provider<RequestMetricProvider> driverProvider;
   private final Provider<DriverCalcDbHelper> eventProvider;
   private final Provider<DriverCalcSync> settingsProvider;
   private final Provider<HosAccountProperties> userSessionProvider;
   private final Provider<DriverHistoryDao> vehicleProvider;

   public DriverCalcSyncAdapterFactory(Provider<Context> contextProvider, Provider<AccountStore> authProvider, Provider<HosAccountProperties> userSessionProvider, Provider<DriverCalcSync> settingsProvider, Provider<DriverCalcDbHelper> eventProvider, Provider<DriverHistoryDao> vehicleProvider, Provider<RequestMetricProvider> driverProvider) {
      this.contextProvider = contextProvider;
      this.authProvider = authProvider;
      this.userSessionProvider = userSessionProvider;
      this.settingsProvider = settingsProvider;
      this.eventProvider = eventProvider;
      this.vehicleProvider = vehicleProvider;
      this.driverProvider = driverProvider;
   }

   public static DriverCalcSyncAdapterFactory create(Provider<Context> contextProvider, Provider<AccountStore> authProvider, Provider<HosAccountProperties> userSessionProvider, Provider<DriverCalcSync> settingsProvider, Provider<DriverCalcDbHelper> eventProvider, Provider<DriverHistoryDao> vehicleProvider, Provider<RequestMetricProvider> driverProvider) {
      return new DriverCalcSyncAdapterFactory(contextProvider, authProvider, userSessionProvider, settingsProvider, eventProvider, vehicleProvider, driverProvider);
   }

   public static DriverCalcSyncAdapter provideManager(Context context, AccountStore accountStore, HosAccountProperties accountProperties, DriverCalcSync driverCalcSync, DriverCalcDbHelper driverCalcDbHelper, DriverHistoryDao driverHistoryDao, RequestMetricProvider requestMetricProvider) {
      // A null from the module throws NullPointerException here, so the null never reaches the
      // injection site.
      return (DriverCalcSyncAdapter)Preconditions.checkNotNull(ContentProviderModule.provideDriverCalcSyncAdapter(context, accountStore, accountProperties, driverCalcSync, driverCalcDbHelper, driverHistoryDao, requestMetricProvider), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public DriverCalcSyncAdapter get() {
      // All seven providers are resolved again on every call. They are passed in the module
      // method's parameter order, so any change to that order must be made here, in the
      // constructor and in create.
      return provideManager((Context)this.contextProvider.get(), (AccountStore)this.authProvider.get(), (HosAccountProperties)this.userSessionProvider.get(), (DriverCalcSync)this.settingsProvider.get(), (DriverCalcDbHelper)this.eventProvider.get(), (DriverHistoryDao)this.vehicleProvider.get(), (RequestMetricProvider)this.driverProvider.get());
   }
}
