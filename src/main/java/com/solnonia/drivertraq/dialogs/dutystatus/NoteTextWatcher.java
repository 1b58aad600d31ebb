/*
 * Each text change copies the full note field into the model, untrimmed, reading the EditText
 * rather than the changed sequence; ConfirmButtonListener copies it once more before completing.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import android.text.Editable;

import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

/** Keeps the note of the model in step with the note field. */
public final class NoteTextWatcher implements TextWatcherCompat {
    final DutyStatusChangeDialog dialog;

    @Override
    public void afterTextChanged(Editable s) {
        TextWatcherCompat.DefaultImpls.afterTextChanged(this, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherCompat.DefaultImpls.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An emptied field stores an empty string, not null.
        dialog.getModel().setNote(DutyStatusChangeDialog.getNoteEt(dialog).getText().toString());
    }

    NoteTextWatcher(DutyStatusChangeDialog dialog) {
        this.dialog = dialog;
    }
}
