/*
 * Dialog that lets the signed-in user change their password: onCreateDialog builds an AlertDialog
 * holding three password fields, and onStart replaces the OK and Cancel button handlers.
 * SubmitClickListener reads those fields through the static accessors below, validates them, shows
 * a progress fragment and starts ChangePasswordTask with this dialog as its callback. When the
 * task finishes, onPasswordChanged removes the progress fragment and either stores the new
 * password and closes, or shows a failure toast and stays open. The fields are set in onAttach and
 * onCreateDialog, so the accessors throw if used earlier.
 */
package app.account.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.R;
import app.dialogs.ProgressDialogFragment;
import app.network.ApiClient;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.vtlib.authentication.account.AccountStore;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChangePasswordDialog extends BaseDialogFragment implements ChangePasswordTask.ChangePasswordCallback {
    public static final Companion Companion = new Companion(null);
    private HashMap _$_findViewCache;
    private EditText confirmPasswordET;
    private EditText currentPasswordET;
    private EditText newPasswordET;
    private AccountStore accountGeneral;
    private ApiClient okHttpHelper;
    /**
     * Shared by showSavingDialog and dismissSavingDialog; the lookup finds the progress fragment
     * only if both use this same tag.
     */
    private final String progressDialogTag = "progress_dialog";

    public static final class Companion {
        public final ChangePasswordDialog create() {
            return new ChangePasswordDialog();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // Keeping the instance across configuration changes keeps this object, which the running
        // task holds as its callback, alive with its fields.
        setRetainInstance(true);
        // Both dependencies are taken from the app component before onCreateDialog or any click
        // can need them; the Kotlin runtime checks throw if the component returns null.
        AccountStore accountStore = getAppComponent().getAccountGeneral();
        Intrinsics.checkExpressionValueIsNotNull(accountStore, "appComponent.accountGeneral");
        this.accountGeneral = accountStore;
        ApiClient apiClient = getAppComponent().getOkHttpHelper();
        Intrinsics.checkExpressionValueIsNotNull(apiClient, "appComponent.okHttpHelper");
        this.okHttpHelper = apiClient;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Null listeners here; the real ones are attached in onStart so that a click can leave the
        // dialog open.
        builder.setTitle(R.string.change_password).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, null);
        Activity requireActivity = requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(requireActivity, "requireActivity()");
        // The inflated layout must contain the three EditText ids below; a missing id makes the
        // not-null check throw.
        View view = requireActivity.getLayoutInflater().inflate(R.layout.change_password_dialog, null);
        View findViewById = view.findViewById(R.id.currentPasswordET);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.currentPasswordET)");
        this.currentPasswordET = (EditText) findViewById;
        findViewById = view.findViewById(R.id.newPasswordET);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.newPasswordET)");
        this.newPasswordET = (EditText) findViewById;
        findViewById = view.findViewById(R.id.confirmPasswordET);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.confirmPasswordET)");
        this.confirmPasswordET = (EditText) findViewById;
        builder.setView(view);
        AlertDialog dialog = builder.create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "builder.create()");
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart has shown the dialog by this point, so its buttons exist; the dialog is
        // null when the fragment is not shown as a dialog.
        AlertDialog dlg = (AlertDialog) getDialog();
        if (dlg != null) {
            // -1 and -2 are the positive (OK) and negative (Cancel) buttons. Replacing their
            // listeners bypasses AlertDialog's dismiss-on-click, so a failed validation keeps the
            // dialog open.
            dlg.getButton(-1).setOnClickListener(new SubmitClickListener(this));
            dlg.getButton(-2).setOnClickListener(new CancelClickListener(dlg));
        }
    }

    private final void dismissSavingDialog() {
        Fragment dialog = requireFragmentManager().findFragmentByTag(this.progressDialogTag);
        if (dialog != null) {
            FragmentTransaction ft = requireFragmentManager().beginTransaction();
            ft.remove(dialog);
            // State loss is allowed because this runs when the task completes, which may be after
            // the activity saved its state, when a plain commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onPasswordChanged(String newPassword) {
        dismissSavingDialog();
        if (newPassword != null) {
            AccountStore accountStore = this.accountGeneral;
            if (accountStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("accountGeneral");
            }
            // Stored against the session's account, so later checks in SubmitClickListener compare
            // the typed current password with this new value.
            accountStore.setPassword(getUserSession().getAccount(), newPassword);
            getUserPrefs().setPasswordChanged(true);
            Toast.makeText(getAppContext(), getString(R.string.change_password_success_message), Toast.LENGTH_LONG).show();
            // Only the success path closes the dialog; on failure the fields stay filled for
            // another try.
            dismissAllowingStateLoss();
            return;
        }
        Toast.makeText(getAppContext(), getString(R.string.change_password_failed_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Static accessors that let SubmitClickListener reach private fields; each one throws if its
     * field has not been set yet.
     */
    public static final AccountStore getAccountGeneral(ChangePasswordDialog $this) {
        AccountStore accountStore = $this.accountGeneral;
        if (accountStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountGeneral");
        }
        return accountStore;
    }

    public static final EditText getConfirmPasswordET(ChangePasswordDialog $this) {
        EditText editText = $this.confirmPasswordET;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmPasswordET");
        }
        return editText;
    }

    public static final EditText getCurrentPasswordET(ChangePasswordDialog $this) {
        EditText editText = $this.currentPasswordET;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentPasswordET");
        }
        return editText;
    }

    public static final EditText getNewPasswordET(ChangePasswordDialog $this) {
        EditText editText = $this.newPasswordET;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("newPasswordET");
        }
        return editText;
    }

    public static final ApiClient getOkHttpHelper(ChangePasswordDialog $this) {
        ApiClient apiClient = $this.okHttpHelper;
        if (apiClient == null) {
            Intrinsics.throwUninitializedPropertyAccessException("okHttpHelper");
        }
        return apiClient;
    }

    /**
     * Static bridge so SubmitClickListener can call the private showSavingDialog.
     */
    public static final void showSavingDialogFor(ChangePasswordDialog $this) {
        $this.showSavingDialog();
    }

    private final void showSavingDialog() {
        ProgressDialogFragment.Companion companion = ProgressDialogFragment.Companion;
        // The fragment shows the saving text and is registered under progressDialogTag so that
        // dismissSavingDialog can find and remove it.
        String string = getString(R.string.saving_new_password_ellipsis);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.saving_new_password_ellipsis)");
        // Mask 4: the third argument takes its default value
        ProgressDialogFragment.Companion.newInstance(companion, (String) null, string, false, 4, null).show(requireFragmentManager(), this.progressDialogTag);
    }
}
