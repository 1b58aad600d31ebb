/*
 * A text watcher that, on every change to its field, disposes the fragment's current disposable if
 * one exists. The before-change and after-change callbacks only defer to the interface defaults.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

import android.text.Editable;

import com.solnonia.vtlib.util.extensions.TextWatcherCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PendingSubscriptionWatcherA implements TextWatcherCompat {
  final DocumentEditFragment fragment;

  PendingSubscriptionWatcherA(DocumentEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // The Kotlin intrinsic throws if the editable is null, so each callback requires a non-null
    // argument.
    Intrinsics.checkParameterIsNotNull(s, "s");
    TextWatcherCompat.Defaults.afterTextChangedDefault(this, s);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    Intrinsics.checkParameterIsNotNull(s, "s");
    TextWatcherCompat.Defaults.beforeTextChangedDefault(this, s, start, count, after);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    Intrinsics.checkParameterIsNotNull(s, "s");
    // Any edit cancels the pending subscription.
    io.reactivex.disposables.Disposable disposable = DocumentEditFragment.getDisposable(this.fragment);
    // The fragment's disposable can be null when nothing is pending, so it is disposed only if
    // present. Disposing it again on later keystrokes is harmless.
    if (disposable != null) {
      disposable.dispose();
    }

  }
}
