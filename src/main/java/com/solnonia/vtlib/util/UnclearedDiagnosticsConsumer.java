/*
 * Reactive consumer of a flag. On true, it shows the uncleared-diagnostics notification for the
 * captured asset id through the owning activity's MalfunctionNotifier, using the localized
 * message; on false it does nothing.
 */
package com.solnonia.vtlib.util;

import app.StringRes;

import com.solnonia.vtlib.compliance_tests.MalfunctionNotifier;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class UnclearedDiagnosticsConsumer<T> implements Consumer<Boolean> {
    @Override
    public final void accept(Boolean uncleared) {
        // A null emitted value throws here, before it is unboxed.
        Intrinsics.checkExpressionValueIsNotNull(uncleared, "aBoolean");
        if (uncleared.booleanValue()) {
            MalfunctionNotifier notifier = this.owner.malUtil;
            // The captured id is unboxed only on the true path, so a null assetId throws
            // NullPointerException only when the flag is true.
            long assetId = this.assetId.longValue();
            String message = this.owner.getString(StringRes.uncleared_diagnostics);
            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.uncleared_diagnostics)");
            notifier.showNotification(assetId, message, false);
        }

    }

    UnclearedDiagnosticsConsumer(VtActivity owner, Long assetId) {
        this.owner = owner;
        this.assetId = assetId;
    }

    final VtActivity owner;
    final Long assetId;
}
