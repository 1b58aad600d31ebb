/*
 * Runs the shared uncertified-logs dialog as a standalone screen. The companion factory copies the
 * base factory's default arguments and keeps the instance across re-creation. Dismissal finishes
 * the host activity, and the view cache map is emptied when the view is destroyed.
 */
package com.solnonia.hos_integration.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.UncertifiedLogsDialog;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HosUncertifiedLogsDialog extends UncertifiedLogsDialog {
    private HashMap _$_findViewCache;
    public static final Companion Companion = new Companion(null);

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap map = this._$_findViewCache;
        // The cache map may be null, so clearing is guarded; clear() empties it without dropping
        // the map object.
        if (map != null) {
            map.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown so that entries from the destroyed view hierarchy are not
        // kept.
        this._$_clearFindViewByIdCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public final HosUncertifiedLogsDialog newInstance() {
            // Reuses the argument bundle built by the base dialog's companion factory, so this
            // subclass reads the same arguments as the base.
            Bundle args = UncertifiedLogsDialog.Companion.newInstance$default(UncertifiedLogsDialog.Companion, false, null, 3, null).getArguments();
            HosUncertifiedLogsDialog dialog = new HosUncertifiedLogsDialog();
            dialog.setArguments(args);
            // setRetainInstance(true) keeps this fragment object alive across activity re-creation
            // such as rotation.
            dialog.setRetainInstance(true);
            return dialog;
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
