/*
 * Reactive consumer that ignores each tick and calls toggleLockScreen(false) on the owning
 * activity.
 */
package com.solnonia.vtlib.util;

import io.reactivex.functions.Consumer;

final class LockScreenDisabler<T> implements Consumer<Long> {
    @Override
    public final void accept(Long tick) {

        this.owner.toggleLockScreen(false);
    }

    LockScreenDisabler(VtActivity owner) {
        this.owner = owner;
    }

    final VtActivity owner;
}
