/*
 * A permission callback that refreshes the fragment's document image once the requested
 * permissions are granted. The request code is ignored in both outcomes.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

import java.util.List;

import app.permission.Permission;
import app.permission.PermissionCallback;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionResultListenerA implements PermissionCallback {
  final DocumentEditFragment fragment;

  PermissionResultListenerA(DocumentEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<? extends Permission> vtPermissions) {
    Intrinsics.checkParameterIsNotNull(vtPermissions, "vtPermissions");
    // The image is reloaded only after the grant, so the load runs with the permissions in place.
    DocumentEditFragment.refreshDocumentImage(this.fragment);
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<? extends Permission> vtPermissions) {
    // On denial the callback only checks the list for null, so the image stays as it was.
    Intrinsics.checkParameterIsNotNull(vtPermissions, "vtPermissions");
  }
}
