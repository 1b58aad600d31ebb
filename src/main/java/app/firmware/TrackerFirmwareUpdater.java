/*
 * Runs firmware checks and upgrades through the shared TrackerService instance. A check runs on a
 * background AsyncTask that asks the service whether an upgrade is available, then broadcasts the
 * answer on the main thread. The checkInProgress flag drops further check requests until that
 * answer is sent. An upgrade starts only when the service reports a connection, and retry also
 * cancels any upgrade in the service.
 */
package app.firmware;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.bluetooth.PacificTrackConnection;

import com.pt.sdk.TrackerService;

import kotlin.jvm.internal.Intrinsics;

public final class TrackerFirmwareUpdater extends FirmwareUpdater {

    @Override
    public void startUpgrade() {
        try {
            TrackerService instance = TrackerService.getInstance();
            Intrinsics.checkExpressionValueIsNotNull((Object) instance, "TrackerService.getInstance()");

            // When the service is not connected, nothing starts and nothing is broadcast.
            if (instance.isConnected()) {
                TrackerService.getInstance().upgrade();
            }
        } catch (IllegalStateException e) {
            retry();
        }
    }

    @Override
    public void retry() {
        super.retry();
        try {
            // Runs after super.retry(), so an IllegalStateException from the cancel is ignored
            // without undoing the updated count and receiver.
            TrackerService.getInstance().cancelUpgrade();
        } catch (IllegalStateException ex) {
        }
    }

    private final class UpdateCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Intrinsics.checkParameterIsNotNull(voids, "voids");
            try {
                TrackerService instance = TrackerService.getInstance();
                Intrinsics.checkExpressionValueIsNotNull((Object) instance, "TrackerService.getInstance()");
                // If getInstance throws, upgradeAvailable keeps its default false and the answer
                // broadcast reports no upgrade.
                upgradeAvailable = instance.isUpgradeAvailable();
            } catch (IllegalStateException e) {
                String localizedMessage = e.getLocalizedMessage();
                Log.d(tag, "onPostExecute: ERROR " + localizedMessage);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d(tag, "Update check successful upgrade availability: " + upgradeAvailable);

            Intent intent = new Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater");
            intent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER");
            intent.putExtra("FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER", upgradeAvailable);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // Cleared only here; a check that threw still reaches onPostExecute, so the flag is
            // always released.
            TrackerFirmwareUpdater.this.checkInProgress = false;
        }

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
         */
        private boolean upgradeAvailable;
    }

    @Override
    public void checkForUpdate() {
        Log.d(tag, "Checking if connected for updates");

        // For example, with two requests in a row the first sets the flag and starts a task, the
        // second is dropped, and only one answer is broadcast.
        if (!this.checkInProgress) {
            this.checkInProgress = true;
            new UpdateCheckTask().execute(new Void[0]);
        }
    }

    public TrackerFirmwareUpdater(Context context, PacificTrackConnection manager) {
        super(context, manager);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(manager, "manager");
        this.tag = TrackerFirmwareUpdater.class.getSimpleName();
        Log.d(tag, "INSTANTIATED");
    }

    private final String tag;
    private boolean checkInProgress;
}
