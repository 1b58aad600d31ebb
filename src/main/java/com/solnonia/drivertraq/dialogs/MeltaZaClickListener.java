package com.solnonia.drivertraq.dialogs;

import android.view.View;

import app.meltaza.MeltaZaFragment;

import com.solnonia.hos.model.IDriverDaily;

final class MeltaZaClickListener implements View.OnClickListener {
    final IDriverDaily daily;
    final UncertifiedLogsDialog.UncertifiedLogsAdapter adapter;

    MeltaZaClickListener(UncertifiedLogsDialog.UncertifiedLogsAdapter uncertifiedLogsAdapter, IDriverDaily iDriverDaily) {
        this.adapter = uncertifiedLogsAdapter;
        this.daily = iDriverDaily;
    }

    public final void onClick(View view) {
        MeltaZaFragment meltaZaFragment = UncertifiedLogsDialog.getMeltaZaFragmentHelper(this.adapter.dialog);
        // One helper serves every row, so the row's date is set on each click before meltaZa,
        // which then works on that day.
        meltaZaFragment.setEditDate(this.daily.getLocalDate());
        meltaZaFragment = UncertifiedLogsDialog.getMeltaZaFragmentHelper(this.adapter.dialog);
        meltaZaFragment.meltaZa();
    }
}
