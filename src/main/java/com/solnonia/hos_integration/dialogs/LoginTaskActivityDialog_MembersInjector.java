/*
 * Fills the dependency fields of a LoginTaskActivityDialog from ten Dagger providers. The
 * constructor stores one provider per dependency. injectMembers asks each provider for a value
 * with get() and writes it through the matching static setter, which assigns the dialog's field
 * directly. Field names do not follow the types they hold, so the mapping is by setter:
 * accountGeneral receives the AccountStore, appUtils the VehicleBusHelper and userUtils the
 * UserPermissionChecker.
 */
package com.solnonia.hos_integration.dialogs;

import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.AccountProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.VehicleBusHelper;
import com.solnonia.vtlib.util.UserPermissionChecker;

import app.hos.receivers.ReceiverFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginTaskActivityDialog_MembersInjector
        implements MembersInjector<LoginTaskActivityDialog> {
    /**
     * The providers themselves are held, not their values, so every injectMembers call asks each
     * provider again. The binding's scope then decides whether that returns a new object or a
     * shared one.
     */
    private Provider<AccountCreator> accountCreatorProvider;
    private Provider<AccountStore> accountGeneralProvider;
    private Provider<HosAccountProperties> acctPropUtilsProvider;
    private Provider<VehicleBusHelper> appUtilsProvider;
    private Provider<ReceiverFactory> broadcastHandlerFactoryProvider;
    private Provider<VtDevicePreferences> devicePrefsProvider;
    private Provider<AccountProvider> loggedInUserDbHelperProvider;
    private Provider<NetworkUtil> networkUtilsProvider;
    private Provider<UserPreferenceProvider> userPrefsDbHelperProvider;
    private Provider<UserPermissionChecker> userUtilsProvider;

    /**
     * The parameter order, not the field order, is what callers must follow. Each parameter has
     * its own Provider type, so passing them out of order fails to compile rather than mixing up
     * fields.
     */
    public LoginTaskActivityDialog_MembersInjector(
            Provider<UserPreferenceProvider> userPrefsDbHelperProvider,
            Provider<HosAccountProperties> acctPropUtilsProvider,
            Provider<AccountProvider> loggedInUserDbHelperProvider,
            Provider<UserPermissionChecker> userUtilsProvider,
            Provider<NetworkUtil> networkUtilsProvider,
            Provider<VehicleBusHelper> appUtilsProvider,
            Provider<VtDevicePreferences> devicePrefsProvider,
            Provider<AccountStore> accountGeneralProvider,
            Provider<AccountCreator> accountCreatorProvider,
            Provider<ReceiverFactory> broadcastHandlerFactoryProvider) {
        // Providers are stored without null checks, so a null provider only fails later, when
        // injectMembers calls get() on it.
        this.userPrefsDbHelperProvider = userPrefsDbHelperProvider;
        this.acctPropUtilsProvider = acctPropUtilsProvider;
        this.loggedInUserDbHelperProvider = loggedInUserDbHelperProvider;
        this.userUtilsProvider = userUtilsProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.appUtilsProvider = appUtilsProvider;
        this.devicePrefsProvider = devicePrefsProvider;
        this.accountGeneralProvider = accountGeneralProvider;
        this.accountCreatorProvider = accountCreatorProvider;
        this.broadcastHandlerFactoryProvider = broadcastHandlerFactoryProvider;
    }

    /**
     * Each static setter sets one field without needing an injector instance. Because it writes
     * the field directly, the dialog's fields must be visible from this package.
     */
    public static void setAccountCreator(LoginTaskActivityDialog loginTaskActivityDialog,
                                         AccountCreator accountCreator) {
        loginTaskActivityDialog.accountCreator = accountCreator;
    }

    public static void setAccountGeneral(LoginTaskActivityDialog loginTaskActivityDialog,
                                         AccountStore accountStore) {
        loginTaskActivityDialog.accountGeneral = accountStore;
    }

    public static void setAcctPropUtils(LoginTaskActivityDialog loginTaskActivityDialog,
                                        HosAccountProperties hosAccountProperties) {
        loginTaskActivityDialog.acctPropUtils = hosAccountProperties;
    }

    public static void setAppUtils(LoginTaskActivityDialog loginTaskActivityDialog,
                                   VehicleBusHelper vehicleBusHelper) {
        // appUtils is typed VehicleBusHelper and takes whatever appUtilsProvider returns.
        loginTaskActivityDialog.appUtils = vehicleBusHelper;
    }

    public static void setBroadcastHandlerFactory(LoginTaskActivityDialog loginTaskActivityDialog,
                                                  ReceiverFactory receiverFactory) {
        loginTaskActivityDialog.broadcastHandlerFactory = receiverFactory;
    }

    public static void setDevicePrefs(LoginTaskActivityDialog loginTaskActivityDialog,
                                      VtDevicePreferences vtDevicePreferences) {
        loginTaskActivityDialog.devicePrefs = vtDevicePreferences;
    }

    public static void setLoggedInUserDbHelper(LoginTaskActivityDialog loginTaskActivityDialog,
                                               AccountProvider accountProvider) {
        loginTaskActivityDialog.loggedInUserDbHelper = accountProvider;
    }

    public static void setNetworkUtils(LoginTaskActivityDialog loginTaskActivityDialog,
                                       NetworkUtil networkUtil) {
        loginTaskActivityDialog.networkUtils = networkUtil;
    }

    public static void setUserPrefsDbHelper(LoginTaskActivityDialog loginTaskActivityDialog,
                                            UserPreferenceProvider userPreferenceProvider) {
        loginTaskActivityDialog.userPrefsDbHelper = userPreferenceProvider;
    }

    public static void setUserUtils(LoginTaskActivityDialog loginTaskActivityDialog,
                                    UserPermissionChecker userPermissionChecker) {
        loginTaskActivityDialog.userUtils = userPermissionChecker;
    }

    /**
     * Calls get() once per provider and writes the results in constructor-parameter order. If a
     * provider throws, the fields set before it keep their new values and the later ones stay
     * unchanged.
     */
    @Override
    public void injectMembers(LoginTaskActivityDialog loginTaskActivityDialog) {
        // Calling injectMembers again replaces every field with fresh provider results.
        setUserPrefsDbHelper(loginTaskActivityDialog, this
                .userPrefsDbHelperProvider.get());
        setAcctPropUtils(loginTaskActivityDialog, this.acctPropUtilsProvider
                .get());
        setLoggedInUserDbHelper(loginTaskActivityDialog,
                this.loggedInUserDbHelperProvider.get());
        setUserUtils(loginTaskActivityDialog,
                this.userUtilsProvider.get());
        setNetworkUtils(loginTaskActivityDialog, this.networkUtilsProvider.get());
        setAppUtils(loginTaskActivityDialog, this.appUtilsProvider.get());
        setDevicePrefs(loginTaskActivityDialog,
                this.devicePrefsProvider.get());
        setAccountGeneral(loginTaskActivityDialog, this.accountGeneralProvider.get());
        setAccountCreator(loginTaskActivityDialog,
                this.accountCreatorProvider.get());
        setBroadcastHandlerFactory(loginTaskActivityDialog,
                this.broadcastHandlerFactoryProvider.get());
    }
}
