package com.solnonia.drivertraq.dialogs.dutystatus;

import io.reactivex.functions.Consumer;

import app.geo.ReverseGeocodedLocation;

/**
 * Puts the address of a found location into the DutyStatusChangeModel and shows it in the location field.
 */
final class LocationResultConsumer<T> implements Consumer<ReverseGeocodedLocation> {
    final DutyStatusChangeDialog dialog;

    LocationResultConsumer(DutyStatusChangeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void accept(ReverseGeocodedLocation geoLocation) {
        // The model is set first, so the field text and any location watcher comparing against it
        // match the model.
        dialog.getModel().setLocation(geoLocation.getFullAddress());
        DutyStatusChangeDialog.getLocationEt(dialog).setText(dialog.getModel().getLocation());
    }
}
