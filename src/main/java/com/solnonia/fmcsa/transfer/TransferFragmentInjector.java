package com.solnonia.fmcsa.transfer;

import app.api.FmcsaClient;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;

import dagger.MembersInjector;

/**
 * Each static setter writes one fragment field directly. Match them by parameter type, not by
 * method name. For example, injectLogger stores a NetworkUtil in networkUtils and injectSettings
 * stores the FmcsaClient. Nothing here checks for null, and fields must be set before the fragment
 * uses them.
 */
public final class TransferFragmentInjector {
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
}
