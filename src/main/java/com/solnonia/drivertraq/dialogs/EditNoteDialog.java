/*
 * Dialog for editing the note on one driver history record, identified by the id stored in its
 * arguments. onCreateDialog loads the record from the HOS algorithm and prefills the text field.
 * The OK button then runs saveNote, which checks the trimmed text and writes a modified copy of
 * the record through DriverHistoryManager.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.dialogs.ErrorDialogFragment;
import app.driverhistory.DriverHistoryManager;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.util.VehicleBusHelper;

public class EditNoteDialog extends BaseDialogFragment implements android.content.DialogInterface.OnClickListener {
   private IDriverHistory history;
   private EditText noteEdit;

   public static EditNoteDialog newInstance(long historyId) {
      Bundle args = new Bundle();
      args.putLong("historyId", historyId);
      EditNoteDialog dialog = new EditNoteDialog();
      dialog.setArguments(args);
      return dialog;
   }

   /**
    * A trimmed note of 1 to 3 characters is rejected with an error dialog, so "abc" fails while "
    * abcd " is saved as "abcd". An empty note is accepted and clears the text. An unchanged note
    * causes no write and no toast.
    */
   private final void saveNote() {
      String newNoteString = noteEdit.getText().toString().trim();
      if (newNoteString.length() > 0 && newNoteString.length() < 4) {
         ErrorDialogFragment.Companion.newInstance(this.getString(StringRes.scd_note_char_limit_error)).show(this.requireFragmentManager(), "ErrorDialog");
      } else if (!newNoteString.equals(this.history.getNote())) {
         DriverHistory.Builder builder = (new DriverHistory.Builder(this.history)).setNote(newNoteString);
         (new DriverHistoryManager(this.getUserSession())).updateHistory(builder.build());
         Toast.makeText(this.getActivity(), this.getString(StringRes.alert_modified_event_note), Toast.LENGTH_SHORT).show();
      }

   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // -1 is DialogInterface.BUTTON_POSITIVE. The cancel button has no listener and only
      // dismisses.
      if (which == -1) {
         this.saveNote();
      }

   }

   @Override
   public Dialog onCreateDialog(Bundle bundle) {
      View contentView = this.getActivity().getLayoutInflater().inflate(LayoutRes.dialog_annotation, null);
      long historyId = this.getArguments().getLong("historyId");
      // history must be set here, before any click, because saveNote reads it.
      this.history = this.getHosAlg().getHistoryById(historyId);
      this.noteEdit = (EditText)contentView.findViewById(IdRes.noteET);
      this.noteEdit.setText(this.history.getNote());
      String titleFormat = this.getString(StringRes.aod_title_format);
      // The event type's label is looked up by its resource name and put into the title format.
      String eventLabel = VehicleBusHelper.Companion.getStringResourceByName(this.getAppContext(), this.history.getEventType().getLabelResourceName(), this.history.getEventType().getLabel());
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
      builder.setTitle(String.format(titleFormat, eventLabel));
      builder.setView(contentView);
      builder.setPositiveButton(StringRes.ok, this);
      builder.setNegativeButton(android.R.string.cancel, null);
      return builder.create();
   }
}
