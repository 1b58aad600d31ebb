/*
 * RxJava consumer that hands a list of recap days to HosRecapDialog, which builds their rows
 * inside its previous-days recap container.
 */
package com.solnonia.drivertraq.dialogs;

import android.widget.LinearLayout;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

final class HoursConsumer<T> implements Consumer<ArrayList<HosRecapDialog.RecapDay>> {

    @Override
    public final void accept(ArrayList<HosRecapDialog.RecapDay> recapDays) {
        HosRecapDialog dialog = this.recapDialog;
        LinearLayout container = HosRecapDialog.getPreviousDaysRecapContainer(dialog);
        HosRecapDialog.populateRecapRowsFor(dialog, container, recapDays);
    }


    HoursConsumer(HosRecapDialog recapDialog) {
        this.recapDialog = recapDialog;
    }


    final HosRecapDialog recapDialog;
}
