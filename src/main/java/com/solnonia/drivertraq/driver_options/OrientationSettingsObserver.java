/*
 * A content observer that reacts to notifications for the account property table URI. It reloads
 * the fragment's configured option buttons for the current screen orientation, then calls the
 * fragment's handleClick with the fragment's view.
 */
package com.solnonia.drivertraq.driver_options;

import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.HosAccountProperties;

import kotlin.jvm.internal.Intrinsics;

public final class OrientationSettingsObserver extends ContentObserver {
  final DriverOptionsFragment fragment;

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    Intrinsics.checkParameterIsNotNull(uri, "uri");
    // Rebuild the option buttons when the account properties change.
    if (Intrinsics.areEqual(uri, VtContract.AccountPropertyTable.getUri())) {
      DriverOptionsFragment optionsFragment = this.fragment;
      HosAccountProperties acctPropUtils = this.fragment.getAcctPropUtils();
      Resources resources = this.fragment.getAppContext().getResources();
      Intrinsics.checkExpressionValueIsNotNull(resources, "appContext.resources");
      // Buttons are looked up by the resources' current orientation, so the rebuilt set matches
      // portrait or landscape at the moment the change arrives.
      DriverOptionsFragment.setHosConfiguredButtons(optionsFragment, acctPropUtils.getHosConfiguredButtons(resources.getConfiguration().orientation));
      DriverOptionsFragment target = this.fragment;
      DriverOptionsFragment.handleClick(target, this.fragment.getView());
    }

  }

  @Override
  public void onChange(boolean selfChange) {
    // The URI-less callback forwards the logged-in user table URI, so it triggers a rebuild only
    // if that URI equals the account property table URI.
    this.onChange(selfChange, VtContract.LoggedInUserTable.getUri());
  }

  OrientationSettingsObserver(DriverOptionsFragment fragment, Handler handler) {
    // The handler passed to ContentObserver decides which thread onChange is delivered on.
    super(handler);
    this.fragment = fragment;
  }
}
