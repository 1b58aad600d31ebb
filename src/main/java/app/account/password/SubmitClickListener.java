/*
 * Handles the OK button: checks the typed current password against the one stored locally,
 * requires a non-empty new password that matches its confirmation, then shows the progress
 * fragment and starts ChangePasswordTask with the dialog as its callback.
 */
package app.account.password;

import android.view.View;
import android.widget.Toast;

import app.R;

import kotlin.jvm.internal.Intrinsics;

final class SubmitClickListener implements View.OnClickListener {
    final ChangePasswordDialog owner;

    @Override
    public final void onClick(View view) {
        String currentPassword = ChangePasswordDialog.getCurrentPasswordET(this.owner).getText().toString();
        String newPassword = ChangePasswordDialog.getNewPasswordET(this.owner).getText().toString();
        String confirmPassword = ChangePasswordDialog.getConfirmPasswordET(this.owner).getText().toString();
        Object localPassword = ChangePasswordDialog.getAccountGeneral(this.owner).getPassword(this.owner.getUserSession().getAccount());
        // Checked first and without any network call; a missing stored password never equals the
        // typed text, so that case also fails here.
        if (!Intrinsics.areEqual((Object) currentPassword, localPassword)) {
            Toast.makeText(this.owner.getAppContext(), this.owner.getString(R.string.error_invalid_current_password), Toast.LENGTH_LONG).show();
        } else if (!Intrinsics.areEqual((Object) newPassword, (Object) "") && !Intrinsics.areEqual((Object) confirmPassword, (Object) "") && Intrinsics.areEqual((Object) newPassword, (Object) confirmPassword)) {
            ChangePasswordDialog.showSavingDialogFor(this.owner);
            ChangePasswordTask task = new ChangePasswordTask(ChangePasswordDialog.getOkHttpHelper(this.owner), this.owner.getAppContext().getString(R.string.api_change_password), this.owner.getUserSession().getAccount());
            task.setCallback(this.owner);
            // Order matters: the task reads the new password at index 0 and the current one at
            // index 1.
            task.execute(new String[]{newPassword, currentPassword});
        } else {
            Toast.makeText(this.owner.getAppContext(), this.owner.getString(R.string.error_new_password_mismatch), Toast.LENGTH_LONG).show();
        }
    }

    SubmitClickListener(ChangePasswordDialog owner) {
        this.owner = owner;
    }
}
