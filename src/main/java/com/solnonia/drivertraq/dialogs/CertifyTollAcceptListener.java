/*
 * Takes a reverse-geocoded location from an RxJava stream, stores its full address in the owning
 * remark dialog, and then shows that stored address in the dialog's location field.
 */
package com.solnonia.drivertraq.dialogs;

import app.geo.ReverseGeocodedLocation;

import io.reactivex.functions.Consumer;

final class CertifyTollAcceptListener<T> implements Consumer<ReverseGeocodedLocation> {
    final DriverOptionRemarkDialog owner;

    CertifyTollAcceptListener(DriverOptionRemarkDialog tollRoadFragment) {
        this.owner = tollRoadFragment;
    }

    @Override
    public final void accept(ReverseGeocodedLocation geoLocation) {
        // The field is filled from the value just stored, so the dialog's saved location and the
        // text on screen stay the same.
        DriverOptionRemarkDialog.setLocation(this.owner, geoLocation.getFullAddress());
        DriverOptionRemarkDialog.getDriverOptionRemarkLocationEt(this.owner).setText(DriverOptionRemarkDialog.getLocation(this.owner));
    }
}
