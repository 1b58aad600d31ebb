/*
 * Asks for a yes/no confirmation before clearing one malfunction or data-diagnostic entry shown by
 * the list adapter. The click packs the entry into a bundle and builds a title and a formatted
 * message. It then targets the dialog at the owning list fragment with the clear-one request code,
 * so the fragment receives the answer together with that bundle.
 */
package com.solnonia.vtlib.compliance_tests;

import android.os.Bundle;
import android.view.View;

import app.meltaza.DebouncedClickListener;
import app.StringRes;
import app.dialogs.ConfirmationDialog;

import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.util.VehicleBusHelper;

import java.util.Arrays;

public final class ClearMalfunctionClickListener extends DebouncedClickListener {
    final MalfunctionListDialog.MfAdapter outer;
    final EldMalfunction malfunction;

    ClearMalfunctionClickListener(MalfunctionListDialog.MfAdapter outer, EldMalfunction malfunction) {
        super();
        this.outer = outer;
        this.malfunction = malfunction;
    }

    @Override
    protected void onSingleClick(View v) {
        Bundle args = new Bundle();
        // The entry is stored serialized under the fragment's extra key, which is the name to read
        // it back under from the returned bundle.
        args.putSerializable(MalfunctionListDialog.getMalfunctionExtraKey(this.outer.dialog), this.malfunction);
        // The title follows the fragment's malfunction-mode flag, not the type of the entry being
        // cleared.
        String title = MalfunctionListDialog.isMalfunction(this.outer.dialog)?this.outer.dialog.getString(StringRes.clear_malfunction):this.outer.dialog.getString(StringRes.clear_data_diagnostic);
        // The description comes from a string resource looked up by name, with the event type's
        // plain description passed as the third argument.
        String detail = VehicleBusHelper.Companion.getStringResourceByName(this.outer.dialog.getAppContext(), this.malfunction.getEventType().getDescriptionResourceName(), this.malfunction.getEventType().getDescription());
        String format = this.outer.dialog.getString(StringRes.clear_malfunction_confirmation_message_format);
        Object[] formatArgs = new Object[]{detail, this.malfunction.getEventType().getMalDiagCode()};
        // The format receives two arguments in order: the description text, then the event type's
        // malfunction/diagnostic code. For example, a format of "%s (%s)" gives "description
        // (code)".
        String message = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
        ConfirmationDialog dialog = ConfirmationDialog.Factory.newInstance(title, message, this.outer.dialog.getResources().getString(StringRes.yes), this.outer.dialog.getResources().getString(StringRes.no), args);
        dialog.setTargetFragment(this.outer.dialog, MalfunctionListDialog.getRequestClearOne(this.outer.dialog));
        dialog.show(this.outer.dialog.requireFragmentManager(), null);
    }
}
