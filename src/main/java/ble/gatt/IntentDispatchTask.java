/*
 * Handles one broadcast intent on the worker thread and routes it by action to the data manager.
 * Vehicle-data intents update the readings and then reprocess the stored data; ignition intents
 * update the ignition and identity fields.
 */
package ble.gatt;

import android.content.Intent;

final class IntentDispatchTask implements Runnable {
    final VehicleBroadcastReceiver receiver;
    final Intent intent;

    @Override
    public final void run() {
        String action = this.intent.getAction();
        if (action != null) {
            // The action's hash is matched first, and each equals check then confirms the exact
            // action, so a different string with the same hash falls through untouched.
            switch(action.hashCode()) {
                case -1527918885:
                    if (action.equals("com.azuga.eld.action.VEHICLE_DATA_UPDATED")) {
                        VehicleDataManager.dispatchVehicleData(this.receiver.manager, this.intent.getExtras());
                        this.receiver.manager.setVbusData(VbusDataSource.processVbusData$default(this.receiver.manager, this.receiver.manager.getVbusData(), false, 2, null));
                    }
                    break;
                case -1331716917:
                    if (action.equals("com.azuga.eld.action.IGNITION_UPDATED")) {
                        VehicleDataManager.dispatchIgnitionStatus(this.receiver.manager, this.intent.getExtras());
                    }
            }
        }

    }

    IntentDispatchTask(VehicleBroadcastReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }
}
