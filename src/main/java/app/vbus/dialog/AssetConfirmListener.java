/*
 * Reacts to the buttons of a confirmation dialog about one asset. The positive button starts a
 * connection for that asset through the host. The neutral and negative buttons fall back to the
 * listener interface's default handling. Context and asset are fixed at construction, so one
 * instance serves one asset.
 */
package app.vbus.dialog;

import android.content.Context;

import com.solnonia.hos.model.IAsset;

import app.dialogs.ConfirmationDialog;
import kotlin.jvm.internal.Intrinsics;

public final class AssetConfirmListener implements ConfirmationDialog.ConfirmationDialogListener {
   final VbusConnectionDialog host;
   final Context ctx;
   final IAsset asset;

   AssetConfirmListener(VbusConnectionDialog host, Context ctx, IAsset asset) {
      super();
      this.host = host;
      this.ctx = ctx;
      this.asset = asset;
   }

   @Override
   public void onNeutral(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
   }

   @Override
   public void onNegative(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      ConfirmationDialog.ConfirmationDialogListener.DefaultImpls.onNegative(this, dialog);
   }

   @Override
   public void onPositive(androidx.fragment.app.DialogFragment dialog) {
      Intrinsics.checkParameterIsNotNull(dialog, "dialog");
      // Uses the asset captured at construction, not the host's current selection.
      this.host.startConnection(this.ctx, this.asset);
   }
}
