/*
 * Assembles a SyncWorkerBuilder from thirteen inputs, the AccountStore plus twelve DAO, helper and
 * provider objects, by passing them all to AppModule.provideWorkerRegistry. The constructor and
 * create only store the providers, and nothing is resolved until get(). get() calls each provider
 * once, in field order, and passes the values by position to the module method. The module result
 * is null-checked, and this class caches nothing, so every get() call repeats all thirteen
 * lookups.
 */
package app.di.providers;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.work.workers.SyncWorkerBuilder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SyncWorkerBuilderFactory implements Factory<SyncWorkerBuilder> {
  private final Provider<AccountStore> accountStoreProvider;

  /**
   * Supplies the DeviceManagerConnectionDbHelper, which becomes the second argument, named helper,
   * of provideSyncWorkerBuilder.
   */
  private final Provider<DeviceManagerConnectionDbHelper> helperProvider;

  private final Provider<DriverCalcDbHelper> driverCalcDbHelperProvider;

  private final Provider<DriverDailyProvider> driverDailyProvider;

  private final Provider<DriverDailyDocumentProvider> driverDailyDocumentProvider;

  private final Provider<DriverHistoryDao> driverHistoryDaoProvider;

  private final Provider<DvirProvider> dvirProvider;

  private final Provider<DvirFormProvider> dvirFormProvider;

  /**
   * Holds the same EldMalfunctionDao type that EldMalfunctionDaoFactory produces. Its value is the
   * ninth argument passed to the module.
   */
  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  private final Provider<UserPreferenceProvider> userPreferenceProvider;

  private final Provider<VbusDataProvider> vbusDataProvider;

  private final Provider<WorkOrderProvider> workOrderProvider;

  /**
   * The parameter order here, in create, in the static method and in get must stay aligned. Every
   * argument is positional, so adding or removing a dependency means editing all four lists plus
   * the AppModule signature.
   */
  public SyncWorkerBuilderFactory(
      Provider<AccountStore> accountStoreProvider,
      Provider<DeviceManagerConnectionDbHelper> helperProvider,
      Provider<DriverCalcDbHelper> driverCalcDbHelperProvider,
      Provider<DriverDailyProvider> driverDailyProvider,
      Provider<DriverDailyDocumentProvider> driverDailyDocumentProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<DvirProvider> dvirProvider,
      Provider<DvirFormProvider> dvirFormProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<RequestMetricProvider> requestMetricProvider,
      Provider<UserPreferenceProvider> userPreferenceProvider,
      Provider<VbusDataProvider> vbusDataProvider,
      Provider<WorkOrderProvider> workOrderProvider) {
    this.accountStoreProvider = accountStoreProvider;
    this.helperProvider = helperProvider;
    this.driverCalcDbHelperProvider = driverCalcDbHelperProvider;
    this.driverDailyProvider = driverDailyProvider;
    this.driverDailyDocumentProvider = driverDailyDocumentProvider;
    this.driverHistoryDaoProvider = driverHistoryDaoProvider;
    this.dvirProvider = dvirProvider;
    this.dvirFormProvider = dvirFormProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.requestMetricProvider = requestMetricProvider;
    this.userPreferenceProvider = userPreferenceProvider;
    this.vbusDataProvider = vbusDataProvider;
    this.workOrderProvider = workOrderProvider;
  }

  /**
   * Static alternative to the constructor with the same thirteen-provider signature. It does no
   * validation of its own.
   */
  public static SyncWorkerBuilderFactory create(
      Provider<AccountStore> accountStoreProvider,
      Provider<DeviceManagerConnectionDbHelper> helperProvider,
      Provider<DriverCalcDbHelper> driverCalcDbHelperProvider,
      Provider<DriverDailyProvider> driverDailyProvider,
      Provider<DriverDailyDocumentProvider> driverDailyDocumentProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<DvirProvider> dvirProvider,
      Provider<DvirFormProvider> dvirFormProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<RequestMetricProvider> requestMetricProvider,
      Provider<UserPreferenceProvider> userPreferenceProvider,
      Provider<VbusDataProvider> vbusDataProvider,
      Provider<WorkOrderProvider> workOrderProvider) {
    return new SyncWorkerBuilderFactory(
        accountStoreProvider,
        helperProvider,
        driverCalcDbHelperProvider,
        driverDailyProvider,
        driverDailyDocumentProvider,
        driverHistoryDaoProvider,
        dvirProvider,
        dvirFormProvider,
        eldMalfunctionDaoProvider,
        requestMetricProvider,
        userPreferenceProvider,
        vbusDataProvider,
        workOrderProvider);
  }

  /**
   * The parameter names differ from the field names (auth for the account store, db for
   * DriverCalcDbHelper, and so on), but the values are matched only by position. Nothing is built
   * here: the thirteen values go to AppModule.provideWorkerRegistry, and a null return throws
   * NullPointerException with the message below.
   */
  public static SyncWorkerBuilder provideSyncWorkerBuilder(AccountStore auth,
      DeviceManagerConnectionDbHelper helper, DriverCalcDbHelper db, DriverDailyProvider driverDaily,
      DriverDailyDocumentProvider driverDailyDocument, DriverHistoryDao driverHistory, DvirProvider dvir,
      DvirFormProvider dvirForm, EldMalfunctionDao eldMalfunction, RequestMetricProvider requestMetric,
      UserPreferenceProvider userPreference, VbusDataProvider vbusData, WorkOrderProvider workOrder) {
    return Preconditions.checkNotNull(AppModule.provideWorkerRegistry(auth, helper, db, driverDaily, driverDailyDocument, driverHistory, dvir, dvirForm, eldMalfunction, requestMetric, userPreference, vbusData, workOrder), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SyncWorkerBuilder get() {
    // Each call makes thirteen provider lookups, from accountStoreProvider through
    // workOrderProvider, in left-to-right order because Java evaluates arguments that way, before
    // the single module call. If any provider throws, the later ones are not consulted and no
    // builder is produced.
    return provideSyncWorkerBuilder(accountStoreProvider.get(), helperProvider.get(), driverCalcDbHelperProvider.get(), driverDailyProvider.get(), driverDailyDocumentProvider.get(), driverHistoryDaoProvider.get(), dvirProvider.get(), dvirFormProvider.get(), eldMalfunctionDaoProvider.get(), requestMetricProvider.get(), userPreferenceProvider.get(), vbusDataProvider.get(), workOrderProvider.get());
  }
}
