/*
 * Shows the dialog activity about missing location permission, started from the service.
 */
package com.solnonia.vtlib.services;

import android.content.Intent;

import com.solnonia.vtlib.activities.NoLocationPermissionActivityDialog;

final class LocationPermissionRunnable implements Runnable {
    final VtService owner;

    LocationPermissionRunnable(VtService owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(this.owner, NoLocationPermissionActivityDialog.class);
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.startActivity(intent);
    }

}
