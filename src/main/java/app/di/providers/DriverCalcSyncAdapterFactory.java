/*
 * Produces the driver calculation sync adapter by gathering seven dependencies and passing them to
 * the content provider module. The constructor and create take providers in one order (context,
 * account store, account properties, calc sync, db helper, history dao, metric provider), while
 * the fields are declared in another. The declaration order has no effect, because every field is
 * assigned by name. get() resolves each provider, casts it and calls the static provideManager,
 * which wraps the module result in a null check.
 */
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
 * Builds a DriverCalcSyncAdapter through ContentProviderModule.provideDriverCalcSyncAdapter.
 */
public final class DriverCalcSyncAdapterFactory implements Factory<DriverCalcSyncAdapter> {
   /**
    * Declared before contextProvider, but the constructor takes the Context first. Only the
    * constructor, create and provideManager parameter orders have to line up.
    */
   private final Provider<AccountStore> accountStoreProvider;
   private final Provider<Context> contextProvider;
   private final Provider<RequestMetricProvider> requestMetricProvider;
   /**
    * Each get() asks this provider anew; whether the same helper comes back depends on the
    * provider passed in, not on this class.
    */
   private final Provider<DriverCalcDbHelper> driverCalcDbHelperProvider;
   private final Provider<DriverCalcSync> driverCalcSyncProvider;
   private final Provider<HosAccountProperties> hosAccountPropertiesProvider;
   private final Provider<DriverHistoryDao> driverHistoryDaoProvider;

   /**
    * The seven provider types all differ, so swapping two arguments fails to compile. A new
    * dependency still needs matching edits in create, provideManager and get.
    */
   public DriverCalcSyncAdapterFactory(Provider<Context> contextProvider, Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<DriverCalcSync> driverCalcSyncProvider, Provider<DriverCalcDbHelper> driverCalcDbHelperProvider, Provider<DriverHistoryDao> driverHistoryDaoProvider, Provider<RequestMetricProvider> requestMetricProvider) {
      this.contextProvider = contextProvider;
      this.accountStoreProvider = accountStoreProvider;
      this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
      this.driverCalcSyncProvider = driverCalcSyncProvider;
      this.driverCalcDbHelperProvider = driverCalcDbHelperProvider;
      this.driverHistoryDaoProvider = driverHistoryDaoProvider;
      this.requestMetricProvider = requestMetricProvider;
   }

   /**
    * Static shortcut that forwards to the constructor unchanged; it does no checking and builds no
    * adapter itself.
    */
   public static DriverCalcSyncAdapterFactory create(Provider<Context> contextProvider, Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<DriverCalcSync> driverCalcSyncProvider, Provider<DriverCalcDbHelper> driverCalcDbHelperProvider, Provider<DriverHistoryDao> driverHistoryDaoProvider, Provider<RequestMetricProvider> requestMetricProvider) {
      return new DriverCalcSyncAdapterFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, driverCalcSyncProvider, driverCalcDbHelperProvider, driverHistoryDaoProvider, requestMetricProvider);
   }

   /**
    * Usable without providers: pass already resolved values, and the module method is called once
    * per invocation.
    */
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
      return provideManager((Context)this.contextProvider.get(), (AccountStore)this.accountStoreProvider.get(), (HosAccountProperties)this.hosAccountPropertiesProvider.get(), (DriverCalcSync)this.driverCalcSyncProvider.get(), (DriverCalcDbHelper)this.driverCalcDbHelperProvider.get(), (DriverHistoryDao)this.driverHistoryDaoProvider.get(), (RequestMetricProvider)this.requestMetricProvider.get());
   }
}
