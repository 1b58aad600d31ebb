/*
 * Dialog callback that accepts the edits to the given daily on the host fragment only when the
 * dialog reports false. A true result does nothing.
 */
package app.meltaza;

import android.content.DialogInterface;

import com.solnonia.hos.model.IDriverDaily;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DailyConfirmCallback extends Lambda<Unit> implements Function2<DialogInterface, Boolean, Unit> {
    @Override
    public Unit invoke(DialogInterface dialog, Boolean result) {
        // Unboxing the result means a null Boolean throws NullPointerException.
        onDialogResult(dialog, result.booleanValue());
        return Unit.INSTANCE;
    }

    public final void onDialogResult(DialogInterface dialog, boolean result){
        if (!result) {
            MeltaZaFragment.acceptEdits(host, daily);
        }

    }

    DailyConfirmCallback(MeltaZaFragment host,  IDriverDaily daily) {
        // Arity 2 matches the dialog and result arguments.
        super(2);
        this.host = host;
        this.daily = daily;
    }

    final  IDriverDaily daily;
    final  MeltaZaFragment host;
}
