package com.solnonia.drivertraq.dvir;

import android.content.ContentResolver;

import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DvirManager;

/**
 * These static setters write the fragment's fields directly; they must run before it uses its
 * resolver, DVIR util, asset util or sync helper.
 */
public final class DvirFieldInjector implements dagger.MembersInjector<SelectDvirFormFragment> {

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

    /**
     * Does nothing; the fields are set only through the static inject methods.
     */
    @Override
    public void injectMembers(SelectDvirFormFragment instance) {
    }
}
