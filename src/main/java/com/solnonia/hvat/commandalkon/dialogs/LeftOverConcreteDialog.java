/*
 * Shows a left-over concrete dialog with a unit spinner and a value field. onCreateDialog inflates
 * the layout, keeps both views and fetches the prefs singleton. The send button calls onClick,
 * which turns the selected unit label into a short code and gathers it, the typed value and the
 * stored state into a key/value map.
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
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPrefs;

import java.util.HashMap;
import java.util.Map;

public class LeftOverConcreteDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
   private CommandAlkonPrefs commandAlkonPrefs;
   private EditText valueInput;
   private Spinner unitSpinner;

   public static LeftOverConcreteDialog newInstance() {
      Bundle args = new Bundle();
      LeftOverConcreteDialog fragment = new LeftOverConcreteDialog();
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * The unit is found by comparing the spinner's label with localized strings, so the spinner
    * entries must match those resources exactly. Example: the cubic-yards label gives "CY", the
    * cubic-meters label gives "CM", and any other label gives an empty string.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      String selectedUnit = (String)this.unitSpinner.getSelectedItem();
      String unit;
      if (selectedUnit.equals(this.getString(StringRes.cmd_left_over_concrete_unit_cubic_yards))) {
         unit = "CY";
      } else if (selectedUnit.equals(this.getString(StringRes.cmd_left_over_concrete_unit_cubic_meters))) {
         unit = "CM";
      } else {
         unit = "";
      }

      Map messageMap = new HashMap<>();
      // The type code is fixed for this dialog; the unit, value and state entries vary with the
      // input.
      messageMap.put("cfType", "LEF");
      messageMap.put("cfUnit", unit);
      // The raw text is taken without parsing, so empty or non-numeric input goes into the map as
      // typed.
      messageMap.put("cfValue", this.valueInput.getText().toString());
      messageMap.put("cfStatus", this.commandAlkonPrefs.getState().name());
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      View view = this.getActivity().getLayoutInflater().inflate(LayoutRes.dialog_message_left_over_concrete, null);
      this.unitSpinner = (Spinner)view.findViewById(IdRes.unitSpinner);
      this.valueInput = (EditText)view.findViewById(IdRes.valueEt);
      // Must be set here because onClick reads the state from it.
      this.commandAlkonPrefs = CommandAlkonPrefs.getInstance(this.getActivity().getApplicationContext());
      return new AlertDialog.Builder(this.getActivity()).setView(view).setTitle(StringRes.dialog_title_left_over_concrete).setPositiveButton(StringRes.dialog_send_message, this).setNegativeButton(StringRes.cancel, null).create();
   }
}
