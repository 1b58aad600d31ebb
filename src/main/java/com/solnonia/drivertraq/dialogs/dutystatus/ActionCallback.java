/*
 * Completion callback; the dialog's confirm path calls onComplete to finish the change.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

public interface ActionCallback {
    void onComplete();
}
