/*
 * Exposes a process-wide pending launch Intent and boolean flag through static getters; both are
 * static fields shared by every caller.
 */
package com.solnonia.vtlib.app;

import android.content.Intent;

/**
 * Holds a pending launch intent and flag.
 */
public class LaunchState {
    public static Intent getPendingIntent() {
        return pendingIntent;
    }

    public static boolean getPendingFlag() {
        return pendingFlag;
    }

    private static Intent pendingIntent;
    private static boolean pendingFlag;
}
