/*
 * Supplies the fragment's DVIR forms from its DVIR manager when called, so the fetch runs wherever
 * the caller schedules it.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.List;
import java.util.concurrent.Callable;

final class FormListCallable implements Callable<List<? extends DvirForm>> {
    final SelectDvirFormFragment fragment;

    FormListCallable(SelectDvirFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final List<DvirForm> call() {
        return this.fragment.getDvirUtil().getDvirForms();
    }
}
