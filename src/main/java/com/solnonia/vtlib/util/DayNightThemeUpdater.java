/*
 * Reactive consumer that ignores each tick and asks the owning activity to check and update its
 * day/night theme.
 */
package com.solnonia.vtlib.util;

import io.reactivex.functions.Consumer;

final class DayNightThemeUpdater<T> implements Consumer<Long> {
    @Override
    public final void accept(Long tick) {
        this.owner.checkAndUpdateDayNightTheme();
    }

    DayNightThemeUpdater(VtActivity owner) {
        this.owner = owner;
    }

    final VtActivity owner;
}
