/*
 * Shows a single-choice list of the logged-in user sessions so the active driver can be switched.
 * onCreateDialog copies and sorts the sessions from app state, fills an adapter with their
 * usernames in that same order, and pre-checks the session flagged as active driver. Row taps go
 * through DialogClickAdapter to DriverSelectAction, which opens a DriverAuthenticationDialog with
 * this fragment as its listener. A successful authentication switches the active account in app
 * state, and an account that isn't found closes the chooser. The cancel button dismisses the
 * chooser through ChooseDriverCancelAction.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import app.StringRes;

import com.solnonia.vtlib.model.IUserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChooseDriverDialog extends BaseDialogFragment implements DriverAuthenticationDialog.OnAccountNotFoundListener, DriverAuthenticationDialog.AuthenticationListener {

    public static final Companion Companion = new Companion(null);
    private HashMap _$_findViewCache;
    /**
     * Sorted copy of the app's sessions; its order matches the adapter rows, so a list position
     * can be used directly as a row position.
     */
    private List<IUserSession> loggedInSessions;
    private ArrayAdapter<String> arrayAdapter;
    private final Function2<DialogInterface, Integer, Unit> cancelListener = new ChooseDriverCancelAction(this);
    private final Function2<DialogInterface, Integer, Unit> selectListener = new DriverSelectAction(this);

    /**
     * Static accessors that let the package-level action classes reach private state.
     */
    public static final ArrayAdapter getArrayAdapter(ChooseDriverDialog dialog) {
        return dialog.arrayAdapter;
    }

    public static final int getSelectedSessionIndex(ChooseDriverDialog dialog) {
        return dialog.findSelectedSessionIndex();
    }

    /**
     * An account that can't be found ends the whole choose flow by closing this dialog.
     */
    @Override
    public void onAccountNotFound(String accountName) {
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sort below works on this copy, not on the list that app state returned.
        this.loggedInSessions = new ArrayList<>(this.getAppState().getUserSessions());
        List<IUserSession> sessions = this.loggedInSessions;

        // Sorting uses the sessions' natural order, so IUserSession must be Comparable. The
        // adapter is filled afterwards, so row positions follow the sorted order.
        kotlin.collections.CollectionsKt.sort(sessions);
        this.arrayAdapter = new ArrayAdapter<>(this.requireContext(), android.R.layout.select_dialog_singlechoice);
        sessions = this.loggedInSessions;

        Iterator<IUserSession> iterator = sessions.iterator();

        while (iterator.hasNext()) {
            IUserSession session = iterator.next();
            ArrayAdapter<String> sessionAdapter = this.arrayAdapter;

            String[] names = new String[]{session.getUsername()};
            sessionAdapter.addAll(names);
        }

        // Becomes the initially checked row; -1 leaves no row checked.
        int selectedIndex = this.findSelectedSessionIndex();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        builder.setTitle(this.getString(StringRes.choose_driver));
        ArrayAdapter<String> adapter = this.arrayAdapter;

        Function2<DialogInterface, Integer, Unit> action = this.selectListener;
        DialogInterface.OnClickListener listener = null;
        if (action != null) {
            listener = new DialogClickAdapter(action);
        }

        // A row tap calls DriverSelectAction with the tapped position.
        builder.setSingleChoiceItems(adapter, selectedIndex, listener);
        action = this.cancelListener;
        listener = null;
        if (action != null) {
            listener = new DialogClickAdapter(action);
        }

        builder.setNegativeButton(android.R.string.cancel, listener);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Linear scan that returns the position of the first session whose isActiveDriver is true. For
     * example, sessions [a, b (active), c] give 1. It returns -1 when no session is active or the
     * list is empty. onCreateDialog must have filled loggedInSessions before this is called.
     */
    private final int findSelectedSessionIndex() {
        Iterable<IUserSession> sessions = this.loggedInSessions;

        int index = 0;
        Iterator<IUserSession> iterator = sessions.iterator();

        while (iterator.hasNext()) {
            IUserSession session = iterator.next();
            int current = index++;
            if (session.isActiveDriver()) {
                return current;
            }
        }

        return -1;
    }

    /**
     * Called back by DriverAuthenticationDialog after a successful login; it hands the account
     * name and the makeDriver flag to app state to switch the active account.
     */
    @Override
    public void onAccountAuthenticated(String accountName, DriverAuthenticationDialog dialog, boolean makeDriver) {
        this.getAppState().switchActiveAccount(accountName, makeDriver);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * The view cache is cleared once the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Static shortcut that passes false, so the make-driver option is not hidden.
     */
    public static ChooseDriverDialog newInstance() { return Companion.newInstance(false); }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Default-argument bridge: when bit 0 of mask is set, hideMakeDriver was omitted and false
         * is used. For example, mask 1 gives newInstance(false).
         */
        public static ChooseDriverDialog newInstance$default(Companion companion, boolean hideMakeDriver, int mask, Object marker) {
            return companion.newInstance((mask & 1) != 0 ? false : hideMakeDriver);
        }

        /**
         * The flag travels in the arguments bundle under HIDE_MAKE_DRIVER, which
         * DriverSelectAction reads back with the same key.
         */
        public final ChooseDriverDialog newInstance(boolean hideMakeDriver) {
            Bundle args = new Bundle();
            args.putBoolean("HIDE_MAKE_DRIVER", hideMakeDriver);
            ChooseDriverDialog dialog = new ChooseDriverDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
