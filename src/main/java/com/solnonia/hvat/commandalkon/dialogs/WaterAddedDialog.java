/*
 * Shows a water-added dialog with a unit spinner and a value field. onCreateDialog inflates the
 * layout and keeps both views. The send button calls onClick, which compares the spinner's
 * selected label with the liters and gallons strings.
 */
package com.solnonia.hvat.commandalkon.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;

public class WaterAddedDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
   private Spinner unitSpinner;
   private EditText valueInput;

   public static WaterAddedDialog newInstance() {
      Bundle args = new Bundle();
      WaterAddedDialog fragment = new WaterAddedDialog();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      String selectedUnit = (String)this.unitSpinner.getSelectedItem();
      if (!selectedUnit.equals(this.getString(StringRes.cmd_water_added_unit_liters))) {
         selectedUnit.equals(this.getString(StringRes.cmd_water_added_unit_gallons));
      }

   }

   /**
    * The cancel button has no listener, so it only dismisses the dialog. Only the send button
    * reaches onClick.
    */
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      View view = this.getActivity().getLayoutInflater().inflate(LayoutRes.dialog_message_water_added, null);
      // These lookups use the same view IDs as the left-over concrete dialog; the views come from
      // this dialog's own layout.
      this.unitSpinner = (Spinner)view.findViewById(IdRes.unitSpinner);
      this.valueInput = (EditText)view.findViewById(IdRes.valueEt);
      return new AlertDialog.Builder(this.getActivity()).setTitle(StringRes.dialog_title_water_added).setView(view).setPositiveButton(StringRes.dialog_send_message, this).setNegativeButton(StringRes.cancel, null).create();
   }
}
