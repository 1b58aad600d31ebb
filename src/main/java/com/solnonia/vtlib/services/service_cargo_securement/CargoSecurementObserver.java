/*
 * Content observer that re-reads the account's cargo-securement warning setting whenever the
 * watched data changes, and stores it as the service's active flag.
 */
package com.solnonia.vtlib.services.service_cargo_securement;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class CargoSecurementObserver extends ContentObserver {

    final CargoSecurementService service;

    CargoSecurementObserver(CargoSecurementService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        CargoSecurementService.setCanada(this.service, CargoSecurementService.getAccountPropertyUtil(this.service).isCargoSecurementWarningEnabled());
    }

    @Override
    public void onChange(boolean selfChange) {
        // Both callback forms take the same path, and the uri is never read.
        this.onChange(selfChange, null);
    }
}
