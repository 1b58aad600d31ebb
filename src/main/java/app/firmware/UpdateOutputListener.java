/*
 * Scans the device's text output during an upgrade and maps error and completion markers to the
 * owner's failure and completion callbacks.
 */
package app.firmware;

import app.eld.device.TextListener;

public final class UpdateOutputListener extends TextListener {
    @Override
    public void onText(final String text) {
        // Null text is treated as empty and matches neither marker.
        if ((text != null ? text : "").contains((CharSequence) "Error"))
            owner.onUpgradeFailed();
        if ((text != null ? text : "").contains((CharSequence) "Status: Update completed"))
            owner.onUpgradeCompleted();
        return;
    }

    UpdateOutputListener(EldFirmwareUpdater owner) {
        this.owner = owner;
    }

    final EldFirmwareUpdater owner;
}
