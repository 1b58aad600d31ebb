/*
 * Supplies WorkOrderSyncer objects to a Dagger graph. The constructor stores ten providers, and
 * get() resolves them in parameter order. The values go to the static provideManager, which
 * delegates to ContentProviderModule.provideWorkOrderSyncer and rejects null with a
 * NullPointerException. One input is a WorkOrderSync, the same type that WorkOrderApiFactory in
 * this package supplies. Two syncers share one WorkOrderSync only if that provider hands back the
 * same object. The final provider fields are the only state, and they are set once in the
 * constructor.
 */
package app.di.providers;

import android.content.Context;

import app.api.WorkOrderSync;
import app.sync.WorkOrderSyncer;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Unscoped factory for WorkOrderSyncer, built by ContentProviderModule.provideWorkOrderSyncer. Each get()
 * resolves all ten dependencies and builds a new syncer.
 */
public final class WorkOrderSyncerFactory implements Factory<WorkOrderSyncer> {
   /**
    * The field order differs from the parameter order. To add a dependency, update the field, the
    * constructor, create(), provideManager and get() together, or the parameter lists stop lining
    * up.
    */
   private final Provider<AccountStore> accountStoreProvider;
   private final Provider<UserSessionManager> userSessionManagerProvider;
   private final Provider<Context> contextProvider;
   private final Provider<WorkOrderProvider> workOrderProvider;
   private final Provider<HosAccountProperties> hosAccountPropertiesProvider;
   private final Provider<JobSiteProvider> jobSiteProvider;
   private final Provider<UserPermissionChecker> permissionCheckerProvider;
   private final Provider<VehicleBusHelper> vehicleBusHelperProvider;
   private final Provider<RequestMetricProvider> requestMetricProvider;
   private final Provider<WorkOrderSync> workOrderSyncProvider;

   /**
    * Assigns the ten providers without calling them, so building the factory resolves nothing.
    * Each parameter has a distinct Provider type, so a mismatched assignment fails to compile.
    */
   public WorkOrderSyncerFactory(Provider<Context> contextProvider, Provider<UserSessionManager> userSessionManagerProvider, Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<VehicleBusHelper> vehicleBusHelperProvider, Provider<UserPermissionChecker> permissionCheckerProvider, Provider<WorkOrderSync> workOrderSyncProvider, Provider<WorkOrderProvider> workOrderProvider, Provider<JobSiteProvider> jobSiteProvider, Provider<RequestMetricProvider> requestMetricProvider) {
      this.contextProvider = contextProvider;
      this.userSessionManagerProvider = userSessionManagerProvider;
      this.accountStoreProvider = accountStoreProvider;
      this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
      this.vehicleBusHelperProvider = vehicleBusHelperProvider;
      this.permissionCheckerProvider = permissionCheckerProvider;
      this.workOrderSyncProvider = workOrderSyncProvider;
      this.workOrderProvider = workOrderProvider;
      this.jobSiteProvider = jobSiteProvider;
      this.requestMetricProvider = requestMetricProvider;
   }

   /**
    * Forwards its ten providers to the constructor unchanged and in the same order.
    */
   public static WorkOrderSyncerFactory create(Provider<Context> contextProvider, Provider<UserSessionManager> userSessionManagerProvider, Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<VehicleBusHelper> vehicleBusHelperProvider, Provider<UserPermissionChecker> permissionCheckerProvider, Provider<WorkOrderSync> workOrderSyncProvider, Provider<WorkOrderProvider> workOrderProvider, Provider<JobSiteProvider> jobSiteProvider, Provider<RequestMetricProvider> requestMetricProvider) {
      return new WorkOrderSyncerFactory(contextProvider, userSessionManagerProvider, accountStoreProvider, hosAccountPropertiesProvider, vehicleBusHelperProvider, permissionCheckerProvider, workOrderSyncProvider, workOrderProvider, jobSiteProvider, requestMetricProvider);
   }

   /**
    * This parameter sequence must line up with ContentProviderModule.provideWorkOrderSyncer, and create
    * and get() must keep the same sequence.
    */
   public static WorkOrderSyncer provideManager(Context context, UserSessionManager sessionManager, AccountStore accountStore, HosAccountProperties accountProperties, VehicleBusHelper vehicleBusHelper, UserPermissionChecker permissionChecker, WorkOrderSync workOrderSync, WorkOrderProvider workOrderDao, JobSiteProvider jobSiteDao, RequestMetricProvider requestMetricDao) {
      // All ten argument types are distinct, so a reordering here is caught at compile time. The
      // workOrderSync value is fetched again on every get(). Whether two syncers share it depends
      // on its provider, not on this class.
      WorkOrderSyncer syncer = ContentProviderModule.provideWorkOrderSyncer(context, sessionManager, accountStore, accountProperties, vehicleBusHelper, permissionChecker, workOrderSync, workOrderDao, jobSiteDao, requestMetricDao);
      // A null result throws NullPointerException here.
      Preconditions.checkNotNull(syncer, "Cannot return null from a non-@Nullable @Provides method");
      // The cast has no effect at runtime, because syncer is already declared as WorkOrderSyncer.
      return (WorkOrderSyncer)syncer;
   }

   /**
    * If any of the ten providers throws, the later ones are not called and ContentProviderModule
    * is never reached. No partly built syncer results.
    */
   @Override
   public WorkOrderSyncer get() {
      // Order follows the constructor and provideManager, not the field declarations.
      return provideManager(this.contextProvider.get(), this.userSessionManagerProvider.get(), this.accountStoreProvider.get(), this.hosAccountPropertiesProvider.get(), this.vehicleBusHelperProvider.get(), this.permissionCheckerProvider.get(), this.workOrderSyncProvider.get(), this.workOrderProvider.get(), this.jobSiteProvider.get(), this.requestMetricProvider.get());
   }
}
