/*
 * Base for firmware updaters that talk to the rest of the app only through local broadcasts on one
 * action string. The constructor registers an UpdateReceiver, which turns incoming requests into
 * calls to checkForUpdate, startUpgrade or retry. Progress, completion and failure messages are
 * sent back on the same action. Subclasses supply the device-specific check and upgrade.
 * Completion and failure both unregister the receiver, so no further requests arrive until retry
 * registers it again.
 */
package app.firmware;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.bluetooth.AbstractVbusDeviceManager;

import com.solnonia.vtlib.util.VbusFirmwareProgressDialogActivity;
import com.solnonia.vtlib.util.VbusFirmwareUpdateCompleteDialogActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class FirmwareUpdater {

    protected abstract void checkForUpdate();

    protected abstract void startUpgrade();

    /**
     * allowStop reaches the dialog activity as an extra; FLAG_ACTIVITY_NEW_TASK is needed because
     * the context may not be an Activity.
     */
    public final void showProgressDialog(boolean allowStop) {
        Intent intent = new Intent(context, VbusFirmwareProgressDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_FW_ALLOW_STOP", allowStop);
        context.startActivity(intent);
    }

    protected final Context getContext() {
        return context;
    }

    public final void unregisterReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public final void onUpgradeCompleted() {
        // Reset so that the next upgrade counts its retries from zero.
        manager.setRetryCount(0);
        Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
        intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_COMPLETED");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Intent activityIntent = new Intent(context, VbusFirmwareUpdateCompleteDialogActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
        // Done last, so the completion broadcast and dialog go out before requests stop being
        // received.
        unregisterReceiver();
    }

    public final void onUpgradeFailed() {
        Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
        intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_FAILED");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        unregisterReceiver();
    }

    /**
     * Counts one more attempt, then re-registers the receiver. Unregistering first keeps a single
     * registration and restores it if a completion or failure had removed it.
     */
    protected void retry() {
        manager.setRetryCount(manager.getRetryCount2() + 1);
        unregisterReceiver();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater"));
    }

    /**
     * The percentage is put in the extra as given, with no range check, and may be null.
     */
    public final void publishProgress(Integer percentage) {
        Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
        intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_PROGRESS");
        intent.putExtra("PERCENTAGE", percentage);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private final AbstractVbusDeviceManager manager;
    private final UpdateReceiver receiver;
    private Context context;

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        // synthetic constructor
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public FirmwareUpdater(Context context, AbstractVbusDeviceManager manager) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(manager, "manager");
        this.context = context;
        this.manager = manager;
        // Registered here so the updater answers requests as soon as it exists; unregisterReceiver
        // stops that.
        receiver = new UpdateReceiver(this);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater"));
    }

}
