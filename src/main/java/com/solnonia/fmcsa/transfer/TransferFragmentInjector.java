/*
 * Fills the transfer fragment's injected fields from seven providers. injectMembers asks each
 * provider for a value once per call and passes that value to a static setter, which writes one
 * fragment field. Because the setters are static, any single field can also be set without
 * building the injector. The setters write the fields directly, so those fields must stay visible
 * to this package.
 */
package com.solnonia.fmcsa.transfer;

import app.api.FmcsaClient;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransferFragmentInjector implements MembersInjector<FmcsaTransferFragment> {
    private final Provider<AccountStore> accountStoreProvider;
    private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;
    private final Provider<DriverHistoryDao> driverHistoryDaoProvider;
    private final Provider<FmcsaClient> fmcsaClientProvider;
    private final Provider<NetworkUtil> networkUtilProvider;
    private final Provider<UserProvider> userProviderProvider;
    private final Provider<UserPermissionChecker> userUtilsProvider;

    /**
     * The providers are stored without being resolved, so every injectMembers call fetches its
     * values from them again.
     */
    public TransferFragmentInjector(Provider<AccountStore> accountStoreProvider,
            Provider<VtDevicePreferences> vtDevicePreferencesProvider,
            Provider<DriverHistoryDao> driverHistoryDaoProvider,
            Provider<FmcsaClient> fmcsaClientProvider,
            Provider<NetworkUtil> networkUtilProvider,
            Provider<UserProvider> userProviderProvider,
            Provider<UserPermissionChecker> userUtilsProvider) {
        this.accountStoreProvider = accountStoreProvider;
        this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
        this.driverHistoryDaoProvider = driverHistoryDaoProvider;
        this.fmcsaClientProvider = fmcsaClientProvider;
        this.networkUtilProvider = networkUtilProvider;
        this.userProviderProvider = userProviderProvider;
        this.userUtilsProvider = userUtilsProvider;
    }

    /**
     * Each static setter below writes its value straight into a fragment field, whose name may
     * differ from the setter's name. This one fills accountGeneral.
     */
    public static void injectAuthenticator(FmcsaTransferFragment fmcsaTransferFragment, AccountStore accountStore) {
        fmcsaTransferFragment.accountGeneral = accountStore;
    }

    public static void injectPreferences(FmcsaTransferFragment fmcsaTransferFragment, VtDevicePreferences vtDevicePreferences) {
        fmcsaTransferFragment.devicePrefs = vtDevicePreferences;
    }

    public static void injectDatabase(FmcsaTransferFragment fmcsaTransferFragment, DriverHistoryDao driverHistoryDao) {
        fmcsaTransferFragment.driverHistoryDbHelper = driverHistoryDao;
    }

    public static void injectSettings(FmcsaTransferFragment fmcsaTransferFragment, FmcsaClient fmcsaClient) {
        fmcsaTransferFragment.fmcsaApiRequest = fmcsaClient;
    }

    public static void injectLogger(FmcsaTransferFragment fmcsaTransferFragment, NetworkUtil networkUtil) {
        fmcsaTransferFragment.networkUtils = networkUtil;
    }

    public static void injectRepository(FmcsaTransferFragment fmcsaTransferFragment, UserProvider userProvider) {
        fmcsaTransferFragment.userDbHelper = userProvider;
    }

    public static void injectClock(FmcsaTransferFragment fmcsaTransferFragment, UserPermissionChecker userUtils) {
        fmcsaTransferFragment.userUtils = userUtils;
    }

    /**
     * Runs all seven setters in a fixed order: account store, preferences, history DAO, client,
     * network helper, user provider, permission checker. A provider that throws stops the run and
     * leaves the later fields unset.
     */
    @Override
    public void injectMembers(FmcsaTransferFragment instance) {
        injectAuthenticator(instance, accountStoreProvider.get());
        injectPreferences(instance, vtDevicePreferencesProvider.get());
        injectDatabase(instance, driverHistoryDaoProvider.get());
        injectSettings(instance, fmcsaClientProvider.get());
        injectLogger(instance, networkUtilProvider.get());
        injectRepository(instance, userProviderProvider.get());
        injectClock(instance, userUtilsProvider.get());
    }
}
