/*
 * Fills the dependency fields of an AccountSyncAdapter for Dagger. The constructor keeps one
 * Provider per dependency, and injectMembers asks each provider for a value and assigns it to the
 * matching field through the static inject methods. Those static methods write the fields
 * directly, so AccountSyncAdapter's fields must be visible from this package. Whether a provider
 * hands out a fresh or a shared object depends on how the component binds that type, not on this
 * class.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.content.res.Resources;

import app.sync.AccountPropertySync;
import app.sync.AssetSyncAdapter;
import app.sync.DriverCalcSyncAdapter;
import app.sync.DriverDailyDocumentSyncAdapter;
import app.sync.DriverDailySync;
import app.sync.DriverHistorySync;
import app.sync.DvirFormSyncAdapter;
import app.sync.DvirFormTemplateSync;
import app.sync.DvirSync;
import app.sync.EldMalfunctionSync;
import app.sync.JobSiteSync;
import app.sync.TerminalSync;
import app.sync.UserPreferenceSyncer;
import app.sync.UserSync;
import app.sync.VbusDataSync;
import app.sync.WorkOrderSyncer;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncTaskMembersInjector implements MembersInjector<AccountSyncAdapter> {
    /**
     * One provider per injected field of AccountSyncAdapter; sixteen supply per-type syncers and
     * five supply shared helpers and resources.
     */
    private final Provider<AccountPropertySync> accountPropertySyncProvider;
    private final Provider<AssetSyncAdapter> assetSyncProvider;
    private final Provider<DriverCalcSyncAdapter> driverCalcSyncProvider;
    private final Provider<DriverDailyDocumentSyncAdapter> driverDailyDocumentSyncProvider;
    private final Provider<DriverDailySync> driverDailySyncProvider;
    private final Provider<DriverHistorySync> driverHistorySyncProvider;
    private final Provider<DvirFormSyncAdapter> dvirFormRecordSyncProvider;
    private final Provider<DvirFormTemplateSync> dvirFormTemplateSyncProvider;
    private final Provider<DvirSync> dvirSyncProvider;
    private final Provider<EldMalfunctionSync> eldMalfunctionSyncProvider;
    private final Provider<JobSiteSync> jobSiteSyncProvider;
    private final Provider<TerminalSync> terminalSyncProvider;
    private final Provider<UserPreferenceSyncer> userPreferenceSyncProvider;
    private final Provider<UserSync> userSyncProvider;
    private final Provider<VbusDataSync> vbusDataSyncProvider;
    private final Provider<WorkOrderSyncer> workOrderSyncProvider;
    /**
     * Supplies the value stored in the field named accountGeneral.
     */
    private final Provider<AccountStore> accountStoreProvider;
    private final Provider<HosAccountProperties> acctPropUtilsProvider;
    private final Provider<UserProvider> userDbHelperProvider;
    private final Provider<UserPreferenceProvider> userPrefsDbHelperProvider;
    private final Provider<Resources> resProvider;

    /**
     * Providers are stored as given and not called here, so no dependency is created until
     * injectMembers runs; the argument order must match the order the component passes them.
     */
    public SyncTaskMembersInjector(Provider<AccountPropertySync> accountPropertySyncProvider,
            Provider<AssetSyncAdapter> assetSyncProvider,
            Provider<DriverCalcSyncAdapter> driverCalcSyncProvider,
            Provider<DriverDailyDocumentSyncAdapter> driverDailyDocumentSyncProvider,
            Provider<DriverDailySync> driverDailySyncProvider,
            Provider<DriverHistorySync> driverHistorySyncProvider,
            Provider<DvirFormSyncAdapter> dvirFormRecordSyncProvider,
            Provider<DvirFormTemplateSync> dvirFormTemplateSyncProvider,
            Provider<DvirSync> dvirSyncProvider,
            Provider<EldMalfunctionSync> eldMalfunctionSyncProvider,
            Provider<JobSiteSync> jobSiteSyncProvider,
            Provider<TerminalSync> terminalSyncProvider,
            Provider<UserPreferenceSyncer> userPreferenceSyncProvider,
            Provider<UserSync> userSyncProvider,
            Provider<VbusDataSync> vbusDataSyncProvider,
            Provider<WorkOrderSyncer> workOrderSyncProvider,
            Provider<AccountStore> accountStoreProvider,
            Provider<HosAccountProperties> acctPropUtilsProvider,
            Provider<UserProvider> userDbHelperProvider,
            Provider<UserPreferenceProvider> userPrefsDbHelperProvider,
            Provider<Resources> resProvider) {
        this.accountPropertySyncProvider = accountPropertySyncProvider;
        this.assetSyncProvider = assetSyncProvider;
        this.driverCalcSyncProvider = driverCalcSyncProvider;
        this.driverDailyDocumentSyncProvider = driverDailyDocumentSyncProvider;
        this.driverDailySyncProvider = driverDailySyncProvider;
        this.driverHistorySyncProvider = driverHistorySyncProvider;
        this.dvirFormRecordSyncProvider = dvirFormRecordSyncProvider;
        this.dvirFormTemplateSyncProvider = dvirFormTemplateSyncProvider;
        this.dvirSyncProvider = dvirSyncProvider;
        this.eldMalfunctionSyncProvider = eldMalfunctionSyncProvider;
        this.jobSiteSyncProvider = jobSiteSyncProvider;
        this.terminalSyncProvider = terminalSyncProvider;
        this.userPreferenceSyncProvider = userPreferenceSyncProvider;
        this.userSyncProvider = userSyncProvider;
        this.vbusDataSyncProvider = vbusDataSyncProvider;
        this.workOrderSyncProvider = workOrderSyncProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.acctPropUtilsProvider = acctPropUtilsProvider;
        this.userDbHelperProvider = userDbHelperProvider;
        this.userPrefsDbHelperProvider = userPrefsDbHelperProvider;
        this.resProvider = resProvider;
    }

    /**
     * Each static inject method does one plain assignment with no check, so whatever the provider
     * returned, null included, is stored as is; generated code can call one of them to set a
     * single field.
     */
    public static void injectAccountPropertySync(AccountSyncAdapter instance, AccountPropertySync accountPropertySync) {
        instance.accountPropertySync = accountPropertySync;
    }

    public static void injectAssetSync(AccountSyncAdapter instance, AssetSyncAdapter assetSync) {
        instance.assetSync = assetSync;
    }

    public static void injectDriverCalcSync(AccountSyncAdapter instance, DriverCalcSyncAdapter driverCalcSync) {
        instance.driverCalcSync = driverCalcSync;
    }

    public static void injectDriverDailyDocumentSync(AccountSyncAdapter instance, DriverDailyDocumentSyncAdapter driverDailyDocumentSync) {
        instance.driverDailyDocumentSync = driverDailyDocumentSync;
    }

    public static void injectDriverDailySync(AccountSyncAdapter instance, DriverDailySync driverDailySync) {
        instance.driverDailySync = driverDailySync;
    }

    public static void injectDriverHistorySync(AccountSyncAdapter instance, DriverHistorySync driverHistorySync) {
        instance.driverHistorySync = driverHistorySync;
    }

    public static void injectDvirFormRecordSync(AccountSyncAdapter instance, DvirFormSyncAdapter dvirFormRecordSync) {
        instance.dvirFormRecordSync = dvirFormRecordSync;
    }

    public static void injectDvirFormTemplateSync(AccountSyncAdapter instance, DvirFormTemplateSync dvirFormTemplateSync) {
        instance.dvirFormTemplateSync = dvirFormTemplateSync;
    }

    public static void injectDvirSync(AccountSyncAdapter instance, DvirSync dvirSync) {
        instance.dvirSync = dvirSync;
    }

    public static void injectEldMalfunctionSync(AccountSyncAdapter instance, EldMalfunctionSync eldMalfunctionSync) {
        instance.eldMalfunctionSync = eldMalfunctionSync;
    }

    public static void injectJobSiteSync(AccountSyncAdapter instance, JobSiteSync jobSiteSync) {
        instance.jobSiteSync = jobSiteSync;
    }

    public static void injectTerminalSync(AccountSyncAdapter instance, TerminalSync terminalSync) {
        instance.terminalSync = terminalSync;
    }

    public static void injectUserPreferenceSync(AccountSyncAdapter instance, UserPreferenceSyncer userPreferenceSync) {
        instance.userPreferenceSync = userPreferenceSync;
    }

    public static void injectUserSync(AccountSyncAdapter instance, UserSync userSync) {
        instance.userSync = userSync;
    }

    public static void injectVbusDataSync(AccountSyncAdapter instance, VbusDataSync vbusDataSync) {
        instance.vbusDataSync = vbusDataSync;
    }

    public static void injectWorkOrderSync(AccountSyncAdapter instance, WorkOrderSyncer workOrderSync) {
        instance.workOrderSync = workOrderSync;
    }

    /**
     * Stores the AccountStore into the field named accountGeneral; the method name follows the
     * field, not the type.
     */
    public static void injectAccountGeneral(AccountSyncAdapter instance, AccountStore accountStore) {
        instance.accountGeneral = accountStore;
    }

    public static void injectAcctPropUtils(AccountSyncAdapter instance, HosAccountProperties acctPropUtils) {
        instance.acctPropUtils = acctPropUtils;
    }

    public static void injectUserDbHelper(AccountSyncAdapter instance, UserProvider userDbHelper) {
        instance.userDbHelper = userDbHelper;
    }

    public static void injectUserPrefsDbHelper(AccountSyncAdapter instance, UserPreferenceProvider userPrefsDbHelper) {
        instance.userPrefsDbHelper = userPrefsDbHelper;
    }

    public static void injectResources(AccountSyncAdapter instance, Resources res) {
        instance.res = res;
    }

    /**
     * Calls get() on every provider once per injected instance, in field order; the assignments do
     * not depend on each other, so the order has no effect beyond when each provider is asked.
     */
    @Override
    public void injectMembers(AccountSyncAdapter instance) {
        injectAccountPropertySync(instance, accountPropertySyncProvider.get());
        injectAssetSync(instance, assetSyncProvider.get());
        injectDriverCalcSync(instance, driverCalcSyncProvider.get());
        injectDriverDailyDocumentSync(instance, driverDailyDocumentSyncProvider.get());
        injectDriverDailySync(instance, driverDailySyncProvider.get());
        injectDriverHistorySync(instance, driverHistorySyncProvider.get());
        injectDvirFormRecordSync(instance, dvirFormRecordSyncProvider.get());
        injectDvirFormTemplateSync(instance, dvirFormTemplateSyncProvider.get());
        injectDvirSync(instance, dvirSyncProvider.get());
        injectEldMalfunctionSync(instance, eldMalfunctionSyncProvider.get());
        injectJobSiteSync(instance, jobSiteSyncProvider.get());
        injectTerminalSync(instance, terminalSyncProvider.get());
        injectUserPreferenceSync(instance, userPreferenceSyncProvider.get());
        injectUserSync(instance, userSyncProvider.get());
        injectVbusDataSync(instance, vbusDataSyncProvider.get());
        injectWorkOrderSync(instance, workOrderSyncProvider.get());
        injectAccountGeneral(instance, accountStoreProvider.get());
        injectAcctPropUtils(instance, acctPropUtilsProvider.get());
        injectUserDbHelper(instance, userDbHelperProvider.get());
        injectUserPrefsDbHelper(instance, userPrefsDbHelperProvider.get());
        // The Resources field is set last; an exception from any earlier provider stops injection
        // and leaves later fields unset.
        injectResources(instance, resProvider.get());
    }
}
