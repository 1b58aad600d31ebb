/*
 * Dialog that lets a driver edit the note on one driver history record and reassign that record to
 * one of its co-drivers. The factory stores the record id in the arguments; onCreateDialog loads
 * the record through the HOS algorithm, fills a spinner with a placeholder followed by co-driver
 * names and shows the current note, and onStart then attaches the button listeners. onSaveClick
 * runs saveNote, which writes only when the trimmed note changed, and a co-driver result in
 * onActivityResult runs reassignCoDriver, which swaps owner and co-driver and marks the record as
 * a requested change.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.driverhistory.DriverHistoryManager;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ReassignDrivingTimeDialog extends BaseDialogFragment {
   public static final Factory factory = new Factory();
   private HashMap _$_findViewCache;
   EditText noteEditText;
   private List<Long> coDriverIds;
   private List<String> coDriverNames;
   private IDriverHistory history;
   Spinner coDriversSpinner;
   /**
    * Intent extra key under which the chosen co-driver index comes back to onActivityResult.
    */
   final String selectedCoDriverIndexKey = "selectedCoDriverIndex";
   /**
    * Request code that marks co-driver results in onActivityResult; any other code goes to the
    * superclass.
    */
   final int requestCodeCoDriver = 1;

   public static final String getSelectedCoDriverIndexKey(ReassignDrivingTimeDialog dialog) {
      return dialog.selectedCoDriverIndexKey;
   }

   public static final Spinner getCoDriversSpinner(ReassignDrivingTimeDialog dialog) {
      return dialog.coDriversSpinner;
   }

   public static final EditText getNoteEditText(ReassignDrivingTimeDialog dialog) {
      return dialog.noteEditText;
   }

   public static final int getRequestCode(ReassignDrivingTimeDialog dialog) {
      return dialog.requestCodeCoDriver;
   }

   public static final void onSaveClick(ReassignDrivingTimeDialog dialog) {
      dialog.saveNote();
   }

   private final void saveNote() {
      CharSequence text = this.noteEditText.getText().toString();
      // Trim characters <= ' ' from both ends
      int endIndex = text.length() - 1;
      int startIndex = 0;
      boolean startFound = false;
      // The first phase moves startIndex past leading blanks; once a non-blank is found, the same
      // loop checks endIndex instead and steps it back until a non-blank ends the loop.
      while (startIndex <= endIndex) {
         boolean match = text.charAt(!startFound ? startIndex : endIndex) <= ' ';
         if (!startFound) {
            if (!match) {
               startFound = true;
               continue;
            }

            ++startIndex;
            continue;
         }

         if (!match) {
            break;
         }

         --endIndex;
      }

      // For "  ab " start stops at 2 and end at 3, giving "ab"; for "" or "   " startIndex ends
      // past endIndex, the range is empty and the note is "".
      String note = text.subSequence(startIndex, endIndex + 1).toString();
      // Writes the record and shows the toast only when the trimmed note differs from the stored
      // one, and a null stored note always counts as a change; the dialog closes either way.
      if (!note.equals(this.history.getNote())) {
         this.history.setNote(note);
         DriverHistoryManager fmgr = new DriverHistoryManager(this.getUserSession());
         fmgr.updateHistory(this.history);
         Toast toast = Toast.makeText(this.getActivity(), this.getString(StringRes.alert_modified_exiting_event), Toast.LENGTH_SHORT);
         toast.show();
      }

      this.dismiss();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // resultCode is compared with BUTTON_POSITIVE, which has the same value, -1, as
      // Activity.RESULT_OK.
      if (requestCode == this.requestCodeCoDriver) {
         // A cancelled result leaves the record untouched.
         if (resultCode == DialogInterface.BUTTON_POSITIVE) {
            this.reassignCoDriver(data.getIntExtra(this.selectedCoDriverIndexKey, -1));
         }
      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }

   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Activity activity = this.requireActivity();
      LayoutInflater inflater = activity.getLayoutInflater();
      View form = inflater.inflate(LayoutRes.dialog_reassign_driving_time, null);
      Bundle args = this.getArguments();
      // Without arguments there is no record to load, so creation fails at once; the factory
      // always sets them.
      if (args == null) {
         throw new IllegalArgumentException("historyId argument required");
      }

      long historyId = args.getLong("historyId");
      this.history = this.getHosAlg().getHistoryById(historyId);
      this.coDriverIds = this.history.getCoDriverIds();
      this.coDriverNames = this.history.getCoDriverNames();
      this.coDriversSpinner = (Spinner)form.findViewById(IdRes.co_drivers);
      // The spinner starts disabled with only the no-driver placeholder at position 0; co-driver
      // names go at positions 1 to n, one past their index in the co-driver lists.
      this.coDriversSpinner.setEnabled(false);
      List<String> coDriverSpinItems = new ArrayList<>();
      coDriverSpinItems.add(0, this.getString(StringRes.scd_no_driver));
      final ArrayAdapter<String> adapter = new ArrayAdapter<>(this.requireContext(), LayoutRes.lesspadding_spinner_item, coDriverSpinItems);
      this.coDriversSpinner.setAdapter(adapter);
      this.noteEditText = (EditText)form.findViewById(IdRes.noteET);
      this.noteEditText.setText(this.history.getNote());
      final AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
      builder.setTitle(this.getString(StringRes.rdt_dialog_title));
      builder.setView(form);
      // Null listeners still create the buttons; the real handlers are set in onStart.
      builder.setPositiveButton(StringRes.ok, null);
      builder.setNegativeButton(android.R.string.cancel, null);
      // Only a record with co-drivers gets their names appended and the spinner enabled; the
      // adapter is notified because the list it wraps changed after setAdapter.
      if (!this.coDriverIds.isEmpty()) {
         coDriverSpinItems.addAll(this.coDriverNames);
         adapter.notifyDataSetChanged();
         this.coDriversSpinner.setEnabled(true);
      }

      AlertDialog dialog = builder.create();
      return dialog;
   }

   @Override
   public void onStart() {
      super.onStart();
      AlertDialog dialog = (AlertDialog)this.getDialog();
      if (dialog != null) {
         // -1 and -2 are the positive and negative button ids; the buttons exist only once the
         // dialog is shown in super.onStart, so listeners are attached after it.
         Button positiveButton = dialog.getButton(-1);
         Button negativeButton = dialog.getButton(-2);
         // A listener set on the Button itself replaces the AlertDialog handler that dismisses on
         // every click, so the dialog stays open unless the listener closes it.
         positiveButton.setOnClickListener(new RdtConfirmClickListener(this));
         negativeButton.setOnClickListener(new ReassignDismissClickListener(this));
      }

   }

   private final void reassignCoDriver(int selection) {
      CharSequence text = this.noteEditText.getText().toString();
      // Trim characters <= ' ' from both ends
      int endIndex = text.length() - 1;
      int startIndex = 0;
      boolean startFound = false;
      while (startIndex <= endIndex) {
         boolean match = text.charAt(!startFound ? startIndex : endIndex) <= ' ';
         if (!startFound) {
            if (!match) {
               startFound = true;
               continue;
            }

            ++startIndex;
            continue;
         }

         if (!match) {
            break;
         }

         --endIndex;
      }

      String note = text.subSequence(startIndex, endIndex + 1).toString();
      // selection indexes the co-driver lists loaded in onCreateDialog directly, with no
      // placeholder offset.
      long reassignToDriverId = ((Number)this.coDriverIds.get(selection)).longValue();
      String reassignToUsername = this.coDriverNames.get(selection);
      List<Long> coDriverIds = CollectionsKt.toMutableList(this.history.getCoDriverIds());
      List<String> coDriverNames = CollectionsKt.toMutableList(this.history.getCoDriverNames());
      coDriverIds.remove(Long.valueOf(reassignToDriverId));
      coDriverNames.remove(reassignToUsername);
      // Example: owner 10 ann with co-drivers [20 bob, 30 cy] and selection 1 becomes owner 30 cy
      // with co-drivers [10 ann, 20 bob]; the chosen driver leaves the mutable copies and the old
      // owner goes first.
      coDriverIds.add(0, Long.valueOf(this.history.getUserServerId()));
      coDriverNames.add(0, this.history.getUsername());
      this.history.setCoDriverIds(coDriverIds);
      this.history.setCoDriverNames(coDriverNames);
      this.history.setUserServerId(reassignToDriverId);
      this.history.setUsername(reassignToUsername);
      this.history.setRecordOrigin(RecordOrigin.Driver);
      this.history.setRecordStatus(RecordStatus.InactiveChangeRequested);
      this.history.setNote(note);
      DriverHistoryManager fmgr = new DriverHistoryManager(this.getUserSession());
      fmgr.updateHistory(this.history);
      String alertFormat = this.getString(StringRes.alert_driving_time_reassigned_format);
      Object[] okCofigArg0 = new Object[]{reassignToUsername};
      String alert = String.format(alertFormat, Arrays.copyOf(okCofigArg0, okCofigArg0.length));
      Toast.makeText(this.getActivity(), alert, Toast.LENGTH_SHORT).show();
      this.dismiss();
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
      this._$_clearFindViewByIdCache();
   }

   public static final class Factory {
      /**
       * A fragment keeps its arguments across recreation, so the id goes there for onCreateDialog
       * to read back.
       */
      public final ReassignDrivingTimeDialog newInstance(long historyId) {
         Bundle args = new Bundle();
         args.putLong("historyId", historyId);
         ReassignDrivingTimeDialog dialog = new ReassignDrivingTimeDialog();
         dialog.setArguments(args);
         return dialog;
      }

      private Factory() {
      }
   }
}
