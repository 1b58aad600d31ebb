/*
 * Handles a failed DVIR history load on the main thread by hiding the loading state, logging the
 * error and showing a message in the view.
 */
package com.solnonia.drivertraq.dvir;

import android.util.Log;

import app.R;

import io.reactivex.functions.Consumer;

final class HistoryErrorConsumer<T> implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
        DvirHistoryPresenter.getView(this.presenter).hideLoading();
        Log.e(DvirHistoryPresenter.getTAG(), "Error retrieving DVIR form history", throwable);
        // The network is checked again when the failure arrives. Without a connection the fixed
        // no-network text is shown. Otherwise the throwable's own message is shown, which may be
        // null.
        if (!DvirHistoryPresenter.getNetworkUtils(this.presenter).isNetworkAvailable()) {
            DvirHistoryPresenter.getView(this.presenter).showError(DvirHistoryPresenter.getContext(this.presenter).getString(R.string.dvir_history_no_network_connection));
        } else {
            DvirHistoryPresenter.getView(this.presenter).showError(throwable.getMessage());
        }

    }

    HistoryErrorConsumer(DvirHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    final DvirHistoryPresenter presenter;
}
