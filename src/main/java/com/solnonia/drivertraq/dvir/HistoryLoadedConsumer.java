/*
 * Delivers a finished DVIR history load to the view on the main thread, hiding the loading state
 * before showing the list of defect entries.
 */
package com.solnonia.drivertraq.dvir;

import java.util.List;

import io.reactivex.functions.Consumer;

final class HistoryLoadedConsumer<T> implements Consumer<List<? extends DvirDetails>> {
    final DvirHistoryPresenter presenter;

    @Override
    public final void accept(List<? extends DvirDetails> detailses) {
        DvirHistoryPresenter.getView(this.presenter).hideLoading();
        DvirHistoryPresenter.getView(this.presenter).showDvirs((List)detailses);
    }

    HistoryLoadedConsumer(DvirHistoryPresenter presenter) {
        this.presenter = presenter;
    }
}
