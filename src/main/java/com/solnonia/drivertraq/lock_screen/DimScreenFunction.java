/*
 * Kotlin function object that dims the screen by passing brightness 0.1f to the activity's static
 * setScreenBrightness helper; returning Unit.INSTANCE lets it run inside CallbackRunnable, whose
 * null check would otherwise throw.
 */
package com.solnonia.drivertraq.lock_screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DimScreenFunction extends Lambda implements Function0 {
    final LockScreenWarningActivity activity;

    DimScreenFunction(LockScreenWarningActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        dimScreen();
        return Unit.INSTANCE;
    }

    public final void dimScreen() {
        LockScreenWarningActivity.setScreenBrightness(activity, 0.1f);
    }
}
