/*
 * Receives the pending-requests flag from an Rx stream, stores it on the host activity reached
 * through the listener, then refreshes the edit-suggestions menu indicator and the
 * personal-use/yard-moves bar, in that order.
 */
package com.solnonia.vtlib.util;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class HasPendingRequestsConsumer<T> implements Consumer<Boolean> {
    final HosAlgChangeListener holder;

    @Override
    public final void accept(Boolean aBoolean) {
        VtActivity host = this.holder.host;
        // A null Boolean throws here, before the host field is changed.
        Intrinsics.checkExpressionValueIsNotNull(aBoolean, "aBoolean");
        host.hasPendingRequests = aBoolean;
        // Both refreshes run after the flag is stored, so they see the new value.
        this.holder.host.toggleEditSuggestionsMenuIndicator();
        this.holder.host.togglePersonalUseYardMovesBar();
    }

    HasPendingRequestsConsumer(HosAlgChangeListener holder) {
        this.holder = holder;
    }
}
