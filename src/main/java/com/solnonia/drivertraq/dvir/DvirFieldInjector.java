/*
 * Fills the four dependencies of the form selection fragment from Dagger providers. injectMembers
 * takes one value from each provider and passes it to a static setter that writes the fragment's
 * field directly, so those fields must be non-final and reachable from this package. Each static
 * setter can also be called alone to set a single field.
 */
package com.solnonia.drivertraq.dvir;

import android.content.ContentResolver;

import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DvirManager;

import javax.inject.Provider;

public final class DvirFieldInjector implements dagger.MembersInjector<SelectDvirFormFragment> {
    private final Provider<ContentResolver> contentResolverProvider;
    private final Provider<DvirManager> utilsProvider;
    private final Provider<EquipmentUtil> prefsProvider;
    private final Provider<SyncRequestManager> syncAdapterProvider;

    /**
     * Providers are stored here, not resolved. Each injectMembers call asks every provider again,
     * so their scoping decides whether instances are shared.
     */
    public DvirFieldInjector(Provider<ContentResolver> contentResolverProvider,
            Provider<DvirManager> utilsProvider,
            Provider<EquipmentUtil> prefsProvider,
            Provider<SyncRequestManager> syncAdapterProvider) {
        this.contentResolverProvider = contentResolverProvider;
        this.utilsProvider = utilsProvider;
        this.prefsProvider = prefsProvider;
        this.syncAdapterProvider = syncAdapterProvider;
    }

    public static void injectContentResolver(SelectDvirFormFragment target, ContentResolver contentResolver) {

        target.contentResolver = contentResolver;
    }

    public static void injectUtils(SelectDvirFormFragment target, DvirManager utils) {

        target.dvirUtil = utils;
    }

    /**
     * The prefs argument is an EquipmentUtil and is stored as assetUtil.
     */
    public static void injectPrefs(SelectDvirFormFragment target, EquipmentUtil prefs) {

        target.assetUtil = prefs;
    }

    public static void injectSyncAdapter(SelectDvirFormFragment target, SyncRequestManager syncAdapter) {

        target.syncHelper = syncAdapter;
    }

    @Override
    public void injectMembers(SelectDvirFormFragment instance) {
        // Fields are set in this fixed order, and all four are assigned before the method returns.
        injectContentResolver(instance, contentResolverProvider.get());
        injectUtils(instance, utilsProvider.get());
        injectPrefs(instance, prefsProvider.get());
        injectSyncAdapter(instance, syncAdapterProvider.get());
    }
}
