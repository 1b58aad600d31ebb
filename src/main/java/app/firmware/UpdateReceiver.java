/*
 * Dispatches request messages from local broadcasts to a FirmwareUpdater, using the
 * FW_UPGRADE_MESSAGE extra to choose checkForUpdate, startUpgrade or retry.
 */
package app.firmware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // A missing extra or any other message is ignored, including the updater's own progress,
        // answer, completion and failure broadcasts, which share this action.
        String action = intent.getStringExtra("FW_UPGRADE_MESSAGE");
        if (action != null) {
            // The hash code picks a case and equals confirms it, since different strings can share
            // a hash.
            switch (action.hashCode()) {
                case 813063884:
                    if (action.equals("FW_UPGRADE_CHECK_IF_UPGRADE_AVAILABLE")) {
                        this.updater.checkForUpdate();
                    }
                    break;
                case 1157065998:
                    if (action.equals("FW_UPGRADE_START_UPGRADE")) {
                        this.updater.startUpgrade();
                    }
                    break;
                case 2040198864:
                    if (action.equals("FW_UPGRADE_STOP_UPGRADE")) {
                        // A stop request is handled by retry; there is no separate stop method.
                        this.updater.retry();
                    }
                    break;
            }
        }
    }

    UpdateReceiver(FirmwareUpdater updater) {
        this.updater = updater;
    }

    final FirmwareUpdater updater;
}
