/*
 * Wraps a platform ProgressDialog in a fragment whose title, message and cancel-button flag come
 * from its arguments. Callers create it through the Companion, call showProgress to add it under a
 * tag, and call dismissProgress to remove it. The showPending flag covers the gap between
 * committing the add and the fragment becoming added, so repeated calls neither add it twice nor
 * miss a dismiss. onAttach picks the listener, and the optional cancel button's
 * CancelButtonClickListener reads it through getListener. onDismiss clears showPending so the same
 * instance can be shown again.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.StringRes;

import java.util.HashMap;

/**
 * Displays a modal progress dialog. When created, the dialog is not automatically launched,
 * so users of this fragment should use showProgress() to launch and dismissProgress() to dismiss.
 */
public final class ProgressDialogFragment extends AppCompatDialogFragment {

    public interface Listener {

        void onButtonClick(DialogFragment fragment, int which);

    }

    public static final Companion Companion;

    /**
     * Static shortcut that always builds the dialog without a cancel button.
     */
    public static ProgressDialogFragment newInstance(String title, String message) { return Companion.newInstance(title, message, false); }

    public static final class Companion {

        /**
         * Returns a new instance, without a cancel button when bit 4 of mask is set.
         */
        public static ProgressDialogFragment newInstance(Companion companion, String title, String message, boolean hasCancelButton, int mask, Object marker) {
            // Worked case: mask 4 forces hasCancelButton to false whatever was passed, while mask
            // 0 keeps the caller's value.
            if ((mask & 4) != 0) {
                hasCancelButton = false;
            }

            return companion.newInstance(title, message, hasCancelButton);
        }

        public final ProgressDialogFragment newInstance(String title, String message, boolean hasCancelButton) {

            Bundle arguments = new Bundle();
            ProgressDialogFragment progress = new ProgressDialogFragment();
            // A non-cancelable fragment ignores back presses, so it ends only through
            // dismissProgress or the optional cancel button.
            progress.setCancelable(false);
            arguments.putBoolean(ProgressDialogFragment.ARG_HAS_CANCEL_BUTTON, hasCancelButton);
            arguments.putString(ProgressDialogFragment.ARG_MESSAGE, message);
            arguments.putString(ProgressDialogFragment.ARG_TITLE, title);
            progress.setArguments(arguments);
            return progress;
        }

        private Companion() {
        }

    }

    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_HAS_CANCEL_BUTTON = "ARG_HAS_CANCEL_BUTTON";

    private Listener listener;
    private boolean showPending;
    private HashMap findViewCache;

    public static final Listener getListener(ProgressDialogFragment $this) {
        return $this.listener;
    }

    private final boolean isDialogShowing() {
        boolean showing;
        if (getDialog() != null) {
            Dialog dialog = getDialog();
            if (dialog.isShowing()) {
                showing = true;
                return showing;
            }
        }
        showing = false;
        return showing;
    }

    /**
     * The listener is the target fragment, else the activity, when it implements Listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment target = getTargetFragment();
        // Chosen on each attach: the target fragment wins over the activity, and if neither
        // implements Listener it stays null, so the button only dismisses.
        this.listener = target instanceof Listener ? (Listener) target : context instanceof Listener ? (Listener) context : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // Missing arguments or a missing key give false, so no cancel button is added.
        boolean isCancelable = arguments != null ? arguments.getBoolean(ARG_HAS_CANCEL_BUTTON) : false;

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        arguments = getArguments();
        String emptyText = "";

        String string = arguments != null ? arguments.getString(ARG_TITLE) : null;

        // A null title or message is shown as an empty string instead of being passed as null.
        if (string == null) {
            string = emptyText;
        }
        progressDialog.setTitle(string);

        arguments = getArguments();
        string = arguments != null ? arguments.getString(ARG_MESSAGE) : null;
        if (string == null) {
            string = emptyText;
        }
        progressDialog.setMessage(string);
        // Outside touches are blocked too, so the dialog closes only from code or through the
        // cancel button.
        progressDialog.setCancelable(false);

        progressDialog.setCanceledOnTouchOutside(false);

        if (isCancelable) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringRes.cancel),
                    new CancelButtonClickListener(this));
        }

        return progressDialog;
    }

    /**
     * Shows the dialog, using the "ProgressDialog" tag when bit 2 of mask is set.
     */
    public static void showProgress(ProgressDialogFragment fragment, FragmentManager manager, String dialogTag, int mask, Object marker) {
        // Worked case: showProgress(manager) passes mask 2 with a null tag, which becomes
        // "ProgressDialog"; mask 0 keeps the caller's tag.
        if ((mask & 2) != 0) {
            dialogTag = "ProgressDialog";
        }

        fragment.showProgress(manager, dialogTag);
    }

    public final void showProgress(FragmentManager manager, String dialogTag) {

        // Any fragment already registered under this tag, even another instance, also blocks the
        // show.
        Fragment fragment = manager.findFragmentByTag(dialogTag);

        // Only show once: not while already added, showing or pending
        if (!this.isAdded() && fragment == null && !this.isDialogShowing() && !this.showPending) {
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.add(this, dialogTag);
            // The commit runs later, so isAdded stays false for a while; showPending makes a
            // second call in that window do nothing. Allowing state loss lets this run after the
            // host has saved its state.
            transaction.commitAllowingStateLoss();
            this.showPending = true;
        }
    }

    public final void dismissProgress() {
        // Outside the added or pending state this does nothing. A pending show is removed
        // right after it is added.
        if (this.isAdded() || this.showPending) {
            this.dismissAllowingStateLoss();
            // Reset here as well as in onDismiss, because a pending show can be dismissed before
            // any dialog exists.
            this.showPending = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal, including the one from the cancel button, makes this instance showable
        // again.
        this.showPending = false;
    }

    public void _$_clearFindViewByIdCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    public final void showProgress(FragmentManager manager) {
        showProgress(this, manager, null, 2, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    static {
        Companion = new Companion();
    }
}
