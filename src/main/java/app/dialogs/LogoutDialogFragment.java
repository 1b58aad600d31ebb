/*
 * Builds a non-cancelable logout confirmation from a custom layout with an optional checkbox for
 * going off duty. onCreateDialog inflates the layout and keeps the checkbox in a field, which the
 * static getOffDutyCheckBox exposes; OK is wired to LogoutOkListener and cancel to
 * DismissClickListener. The checkbox is checked and shown only when the off-duty-on-logout
 * preference is on and the event type of the HOS algorithm's first history entry is neither off
 * duty nor sleeper. The account and an isHidden flag travel in the arguments, and onResume hides
 * the dialog when that flag is set.
 */
package app.dialogs;

import android.accounts.Account;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.IdRes;
import app.LayoutRes;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hos.model.impl.EventType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides a logout dialog where the user can decide whether to go off duty or not.
 */
public class LogoutDialogFragment extends BaseDialogFragment {

    public interface OnLogoutConfirmListener {

        /**
         * Fired when the user has confirmed to log out of the current session.
         *
         * @param fragment The hosting dialog fragment.
         * @param accounts The accounts that should be logged out.
         * @param goOffDuty True if the user has elected to go off duty, false otherwise.
         */
        void onLogoutConfirm(DialogFragment fragment, ArrayList<Account> accounts, boolean goOffDuty);
    }

    public static final Companion Companion;

    public static final class Companion {

        /**
         * Always writes isHidden as false, so a hidden dialog needs that key set afterwards
         * through getArgIsHiddenKey.
         */
        public final LogoutDialogFragment newInstance(Account account) {

            Bundle arguments = new Bundle();
            arguments.putBoolean(LogoutDialogFragment.ARG_IS_HIDDEN, false);
            arguments.putParcelable(LogoutDialogFragment.ARG_ACCOUNT, account);
            LogoutDialogFragment fragment = new LogoutDialogFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        private Companion() {
        }

    }

    private static final String ARG_ACCOUNT = "account";
    private static final String ARG_IS_HIDDEN = "isHidden";

    private CheckBox createOffDutyOnLogout;
    private HashMap findViewCache;

    public static final CheckBox getOffDutyCheckBox(LogoutDialogFragment $this) {
        return $this.createOffDutyOnLogout;
    }

    /**
     * Both keys are exposed so other code can read the account or set the hidden flag in the
     * arguments.
     */
    public static final String getArgAccountKey() {
        return ARG_ACCOUNT;
    }

    public static final String getArgIsHiddenKey() {
        return ARG_IS_HIDDEN;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = LayoutInflater.from(getActivity()).inflate(LayoutRes.dialog_logout, null);
        View findViewById = contentView.findViewById(IdRes.cb_logout_go_off_duty);
        this.createOffDutyOnLogout = (CheckBox) findViewById;

        // When this check fails, the checkbox keeps whatever state and visibility the layout gives
        // it.
        if (getUserPrefs().isOffDutyOnLogoutEnabled()) {

            EventType eventType = getHosAlgUpdateManager().getHosAlgorithm().getFirstHistory().getEventType();

            // Only offer going off duty when the driver is not already off duty or in the sleeper berth
            if (eventType != EventType.OffDuty && eventType != EventType.Sleeper) {
                CheckBox checkBox = this.createOffDutyOnLogout;
                checkBox.setChecked(true);
                checkBox = this.createOffDutyOnLogout;
                checkBox.setVisibility(View.VISIBLE);
            }

        }

        ((Button) contentView.findViewById(IdRes.cancelBtn)).setOnClickListener(new DismissClickListener(this));
        ((Button) contentView.findViewById(IdRes.okBtn)).setOnClickListener(new LogoutOkListener(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(contentView);
        // Back presses and outside touches cannot close the dialog, which leaves only the two
        // buttons.
        builder.setCancelable(false);
        AlertDialog den = builder.create();
        return den;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Hiding runs after super.onResume, once the dialog has been shown, and it repeats on
            // every resume, so the dialog stays attached but invisible.
            if (arguments.getBoolean(ARG_IS_HIDDEN)) {
                getDialog().hide();
                return;
            }
            return;
        }
        // Reached only when the fragment has no arguments at all, which newInstance never
        // produces.
        throw new NullPointerException();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    static {
        Companion = new Companion();
    }
}
