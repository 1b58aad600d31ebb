package com.solnonia.drivertraq.dialogs;

import app.geo.ReverseGeocodedLocation;

import io.reactivex.functions.Consumer;

/**
 * Shows the reverse geocoded location in the [HistoryChangeDialog]
 *
 * @property dialog the [HistoryChangeDialog] to update
 */
final class HistoryChangeLocationUpdateConsumer implements Consumer<ReverseGeocodedLocation> {
    final HistoryChangeDialog dialog;

    @Override
    public final void accept(ReverseGeocodedLocation loc) {
        // The address is stored in location before the text is set. A watcher that compares the
        // text with location then sees a match for this update.
        HistoryChangeDialog.setLocation(dialog, loc.getFullAddress());
        HistoryChangeDialog.getLocationEt(dialog).setText(HistoryChangeDialog.getLocation(dialog));
    }

    HistoryChangeLocationUpdateConsumer(HistoryChangeDialog dialog) {
        this.dialog = dialog;
    }
}
