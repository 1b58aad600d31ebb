/*
 * Dialog listener that, on confirm, passes its stored fragment list to the activity's app state
 * with a false flag; on dismissal it runs the Listener's default handler.
 */
package com.solnonia.vtlib.util;

import app.dialogs.AlertDialogFragment.Listener;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PendingRequestsFragmentListener implements Listener {
    final VtActivity activity;
    final ArrayList fragments;

    PendingRequestsFragmentListener(VtActivity activity, ArrayList fragments) {
        this.activity = activity;
        this.fragments = fragments;
    }

    @Override
    public void onConfirm(androidx.fragment.app.DialogFragment frag) {
        Intrinsics.checkParameterIsNotNull(frag, "fragment");
        // The list given at construction is passed on as is; the confirmed dialog itself is only
        // null-checked.
        this.activity.getAppState().update(fragments, false);
    }

    @Override
    public void onDismissed(androidx.fragment.app.DialogFragment fragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Listener.ListenerDefaults.onDismissed(this, fragment);
    }
}
