/*
 * Confirmation-dialog callback holding a DirectoryPicker and a file. A positive answer passes that
 * file to the picker's confirmSelection, while negative and neutral answers fall back to the
 * interface's default handling.
 */
package com.solnonia.vtlib.util;

import app.dialogs.ConfirmationDialogListener;

import java.io.File;

public final class FileDeleteConfirmListener implements ConfirmationDialogListener {
   final File file;
   final DirectoryPicker owner;

   FileDeleteConfirmListener(DirectoryPicker owner, File file) {
      this.owner = owner;
      this.file = file;
   }

   @Override
   public void onNegative(androidx.fragment.app.DialogFragment dialog) {
      ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
   }

   @Override
   public void onNeutral(androidx.fragment.app.DialogFragment dialog) {
      ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
   }

   @Override
   public void onPositive(androidx.fragment.app.DialogFragment dialog) {
      // The file is the one captured at construction, not the picker's current folder.
      DirectoryPicker.confirmSelection(this.owner, this.file);
   }
}
