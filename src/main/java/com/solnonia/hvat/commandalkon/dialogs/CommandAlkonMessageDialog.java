/*
 * Shows a free-text message dialog with a live remaining-character counter and, on send, gathers
 * the typed text and the stored state into a key/value map. onCreateDialog must run first: it
 * reads the length limit, fetches the shared prefs singleton and wires the views that the other
 * callbacks use. onTextChanged then refreshes the counter on each edit, and onClick reads both the
 * input field and the prefs. Companion.create builds new instances.
 */
package com.solnonia.hvat.commandalkon.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.IdRes;
import app.LayoutRes;
import app.RInteger;
import app.StringRes;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPrefs;
import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import java.util.HashMap;
import java.util.Map;

public final class CommandAlkonMessageDialog extends BaseDialogFragment implements DialogInterface.OnClickListener, TextWatcherCompat {
   public static final CommandAlkonMessageDialog.Companion Companion = new CommandAlkonMessageDialog.Companion();
   private CommandAlkonPrefs commandAlkonPrefs;
   /**
    * Character limit read from resources in onCreateDialog; onTextChanged subtracts the current
    * text length from it.
    */
   private int maxLength;
   private EditText messageInput;
   private TextView charsLabel;
   private TextView charsLeftView;
   /**
    * Cleared in onDestroyView; it is only ever cleared here, and only when it has been created.
    */
   private HashMap _$_findViewCache;

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      TextWatcherCompat.Defaults.beforeTextChangedDefault(this, s, start, count, after);
   }

   @Override
   public void afterTextChanged(Editable s) {
      TextWatcherCompat.Defaults.afterTextChangedDefault(this, s);
   }

   /**
    * Puts the typed text under "MSG" and the stored state's enum name under "cfStatus"; relies on
    * onCreateDialog having set messageInput and commandAlkonPrefs.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      Map messageMap = new HashMap<>();
      messageMap.put("MSG", this.messageInput.getText().toString());
      messageMap.put("cfStatus", this.commandAlkonPrefs.getState().name());
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Read each time the dialog is built, so a limit change in resources takes effect on the
      // next dialog.
      this.maxLength = this.getResources().getInteger(RInteger.cmd_msg_max_length);
      Activity activity = this.requireActivity();
      this.commandAlkonPrefs = CommandAlkonPrefs.getInstance(activity.getApplicationContext());
      activity = this.requireActivity();
      // Inflated without a parent because the AlertDialog below takes ownership of the view
      // through setView.
      View view = activity.getLayoutInflater().inflate(LayoutRes.dialog_message_custom, null);
      this.charsLeftView = (TextView)view.findViewById(IdRes.charsLeftTv);
      this.charsLabel = (TextView)view.findViewById(IdRes.charsLeftLabel);
      this.messageInput = (EditText)view.findViewById(IdRes.customMessageEt);
      // Without the listener, onTextChanged never runs and the counter keeps its layout value.
      if (this.messageInput != null) {
         this.messageInput.addTextChangedListener(this);
      }

      Dialog dialog = new AlertDialog.Builder(this.getActivity()).setView(view).setTitle(StringRes.dialog_title_custom_message).setPositiveButton(StringRes.dialog_send_message, this).setNegativeButton(StringRes.cancel, null).create();
      // Touches outside the dialog no longer dismiss it, so only the send or cancel button closes
      // it.
      dialog.setCanceledOnTouchOutside(false);
      return dialog;
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Worked example: with a limit of 10 and 7 characters typed this is 3; the colour change
      // below happens only at exactly 0, and a negative remainder keeps the other colour.
      int newTextLength = this.maxLength - s.length();
      // red once the limit is reached, black otherwise
      int color = newTextLength == 0 ? -65536 : -16777216;
      if (this.charsLabel != null) {
         this.charsLabel.setTextColor(color);
      }

      if (this.charsLeftView != null) {
         this.charsLeftView.setTextColor(color);
      }

      if (this.charsLeftView != null) {
         this.charsLeftView.setText(String.valueOf(newTextLength));
      }
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Runs after the superclass teardown, so the cached view entries are dropped once the views
      // are gone.
      this._$_clearFindViewByIdCache();
   }

   public static final class Companion {
      public final CommandAlkonMessageDialog create() {
         return new CommandAlkonMessageDialog();
      }

      private Companion() {
      }
   }
}
