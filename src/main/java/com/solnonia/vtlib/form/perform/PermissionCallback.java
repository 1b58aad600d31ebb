/*
 * Permission callback for DvirFinishFragment that shows the certify dialog once permissions are
 * granted and does nothing when they are denied.
 */
package com.solnonia.vtlib.form.perform;

import app.permission.Permission;

import java.util.List;

public final class PermissionCallback implements app.permission.PermissionCallback {

   final DvirFinishFragment presenter;

   PermissionCallback(DvirFinishFragment presenter) {
      this.presenter = presenter;
   }

   @Override
   public void onPermissionsDenied(int requestCode, List<? extends Permission> vtPermissions) {
   }

   @Override
   public void onPermissionsGranted(int requestCode, List<? extends Permission> vtPermissions) {
      // requestCode and the granted list are not checked, so any grant leads to the dialog.
      DvirFinishFragment.callShowCertifyDialog(presenter);
   }
}
