/*
 * Confirmation dialog for going off duty. The positive button calls back the host activity when it
 * implements OnConfirmListener, and the negative one shows a user-cancelled toast. After either
 * button, a target fragment, if one is set, receives onActivityResult with the button code as its
 * result, and the dialog is cancelled.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import app.StringRes;

public class GoOffDutyDialog extends AppCompatDialogFragment implements android.content.DialogInterface.OnClickListener {
   public static GoOffDutyDialog newInstance() {
      Bundle args = new Bundle();
      GoOffDutyDialog dialog = new GoOffDutyDialog();
      dialog.setArguments(args);
      return dialog;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // -2 is BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. A host that does not implement the
      // listener gets no confirmation.
      if (which != -2) {
         if (which == -1 && this.getActivity() instanceof GoOffDutyDialog.OnConfirmListener) {
            ((GoOffDutyDialog.OnConfirmListener)this.getActivity()).onConfirmed(this);
         }
      } else {
         Toast.makeText(this.getActivity(), this.getString(StringRes.user_canceled), Toast.LENGTH_SHORT).show();
      }

      if (this.getTargetFragment() != null) {
         Intent intent = new Intent();
         // The result code is the raw button value, so the target sees -1 for confirm and -2 for
         // cancel, along with an empty Intent.
         this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), which, intent);
      }

      dialog.cancel();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
      builder.setTitle(this.getString(StringRes.go_off_duty));
      builder.setMessage(this.getString(StringRes.confirm_go_off_duty));
      builder.setPositiveButton(StringRes.certify_now, this);
      builder.setNegativeButton(this.getString(StringRes.cancel), this);
      return builder.create();
   }

   public interface OnConfirmListener {
      void onConfirmed(DialogFragment dialog);
   }
}
