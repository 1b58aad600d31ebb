/*
 * Confirms a check-out for one work order and shows the time worked in a dialog built from a
 * custom layout. newInstance stores the id and the Duration in the arguments bundle, and
 * onCreateDialog reads them back and formats the time. Yes passes the id to the target fragment's
 * onActivityResult with result code 5, then dismisses. No only dismisses.
 */
package com.solnonia.hvat.workorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import common.lib.app.R;

import com.solnonia.vtlib.util.TimeFormatter;

import org.joda.time.Duration;

public class CheckOutConfirmDialog extends AppCompatDialogFragment {

    private long workOrderId;

    public static CheckOutConfirmDialog newInstance(long workOrderId, Duration timeWorked) {
        Bundle args = new Bundle();
        args.putLong("workOrderId", workOrderId);
        args.putSerializable("timeWorked", timeWorked);

        CheckOutConfirmDialog fragment = new CheckOutConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void dismissDialog() {
        dismiss();
    }

    private void confirmCheckOut() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("workOrderId", workOrderId);
        // The id travels as the "workOrderId" extra, which the target reads to reload the work
        // order. onCreateDialog must run before this, because it is what sets the field.
        getTargetFragment().onActivityResult(this.getTargetRequestCode(), 5, returnIntent);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The root is null because the AlertDialog supplies the parent once setView attaches the
        // layout.
        View view = inflater.inflate(R.layout.workorder_check_out_confirmation_dialog, null);
        workOrderId = getArguments().getLong("workOrderId");
        Duration timeWorked = (Duration) getArguments().getSerializable("timeWorked");
        TextView timeWorkedText = view.findViewById(R.id.time_worked_TV);
        timeWorkedText.setText(TimeFormatter.instance.formatTripTime(timeWorked));

        return new AlertDialog.Builder(getActivity()).setView(view).setTitle(getString(R.string.confirm_check_out))
                .setPositiveButton(getString(R.string.yes), (dialog, whichButton) -> confirmCheckOut())

                .setNegativeButton(getString(R.string.no), (dialog, which) -> dismissDialog()).create();
    }
}
