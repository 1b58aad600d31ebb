/*
 * Observer for the view model's daily LiveData that takes the IDriverDaily out of each update and
 * binds it into the log form fields.
 */
package com.solnonia.drivertraq.dialogs;

import androidx.lifecycle.Observer;

import app.lazy.SingleUseValue;

import com.solnonia.hos.model.IDriverDaily;

final class DailyObserver<T> implements Observer<SingleUseValue<? extends IDriverDaily>> {

    final DriverLogFormDialog dialog;

    DailyObserver(DriverLogFormDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onChanged(SingleUseValue<? extends IDriverDaily> singleUseValue) {
        IDriverDaily d;

        // A null wrapper, or a null result from take, leaves the form as it is.
        if (singleUseValue != null) {
            d = singleUseValue.take();
        } else {
            d = null;
        }

        if (d != null) {
            DriverLogFormDialog.bindDailyToForm(this.dialog, d);
        }
    }
}
