/*
 * Callbacks the presenter uses to update the selector dialog.
 */
package com.solnonia.drivertraq.dialogs.a;

import com.solnonia.hos.model.impl.Cycle;

public interface CountryCycleSelectorView {
    void showCycles(Cycle cycleUsa, Cycle cycleCan);

    void cancel();

    void showCanada();

    void showUsa();
}
