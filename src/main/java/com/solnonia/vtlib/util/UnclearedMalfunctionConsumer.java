/*
 * Receives a flag and, only when it is true, shows the uncleared-malfunctions notification through
 * the host's malUtil, using the timestamp captured when the consumer was built.
 */
package com.solnonia.vtlib.util;

import app.StringRes;

import io.reactivex.functions.Consumer;

final class UnclearedMalfunctionConsumer<T> implements Consumer<Boolean> {
    @Override
    public final void accept(Boolean aBoolean) {
        Boolean isUncleared = aBoolean;

        if(isUncleared) {
            host.malUtil.showNotification(timestamp, host.getString(StringRes.uncleared_malfunctions), true);
        }

    }

    final VtActivity host;

    UnclearedMalfunctionConsumer(VtActivity host, Long timestamp) {
        this.host = host;
        this.timestamp = timestamp;
    }

    final Long timestamp;
}
