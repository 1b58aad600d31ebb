/*
 * Drives firmware upgrades through an EldDevice. An update check asks the device for its latest
 * version and broadcasts whether that version differs from "0". An upgrade starts a download whose
 * text output UpdateOutputListener watches, reporting completion or failure through the base
 * class. The version from the last check is kept for the download, so a check should run before an
 * upgrade.
 */
package app.firmware;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.bluetooth.BleDataConnection;
import app.eld.device.EldDevice;

import kotlin.jvm.internal.Intrinsics;

public final class EldFirmwareUpdater extends FirmwareUpdater {

    @Override
    protected void checkForUpdate() {
        // Kept for a later startUpgrade; until a check has run this field is null.
        targetFirmwareVersion = eldManager.checkLatestVersion();
        boolean upgradeAvailable = !Intrinsics.areEqual((Object) targetFirmwareVersion, (Object) "0");
        Log.d(tag, "Update check successful upgrade availability: " + upgradeAvailable);
        Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
        intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER");
        intent.putExtra("FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER", upgradeAvailable);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void startUpgrade() {
        try {
            // On IllegalStateException, retry() bumps the retry count and re-registers for
            // requests; it does not start another download.
            this.eldManager.startFirmwareDownload(listener, targetFirmwareVersion);
        } catch (final IllegalStateException e) {
            retry();
            return ;
        }
    }

    public EldFirmwareUpdater(Context context, BleDataConnection vtManager) {
        super(context, vtManager);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(vtManager, "vtManager");
        eldManager = EldDevice.getInstance(context, "ELD_SDK_KEY_PLACEHOLDER");
        tag = EldFirmwareUpdater.class.getSimpleName();
        // The listener holds this updater, so device output can call back into onUpgradeFailed or
        // onUpgradeCompleted.
        listener = new UpdateOutputListener(this);
    }

    private String targetFirmwareVersion;
    private final EldDevice eldManager;
    private final String tag;
    private final UpdateOutputListener listener;

}
