/*
 * Shows DVIR forms from a FormAdapter in a list inside an alert dialog and reports the user's
 * choice or the dialog's dismissal to a FormSelectionListener. The adapter, listener and anchor
 * view are held in fields set through chainable setters, not in the arguments bundle, and the
 * instance is retained across configuration changes. A tap on a row first reports the chosen form,
 * then dismisses, so a listener receives onFormSelected followed by onFormDismissed. The anchor
 * view is passed back unchanged in both callbacks.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.StyleRes;

import com.solnonia.drivertraq.dvir.FormAdapter;
import com.solnonia.vtlib.model.impl.DvirForm;

public class FormSelectionDialog extends AppCompatDialogFragment implements AdapterView.OnItemClickListener {

    private FormAdapter formAdapter;
    private FormSelectionListener listener;
    private View anchorView;

    //Factory Method
    public static FormSelectionDialog newInstance(FormAdapter adapter, String title) {
        Bundle args = new Bundle();
        FormSelectionDialog dialog = new FormSelectionDialog();

        args.putString("dialog_title", title);

        dialog.setFormAdapter(adapter);
        dialog.setArguments(args);

        return dialog;
    }

    public interface FormSelectionListener {
        void onFormSelected(DvirForm form, int position, View anchorView);
        void onFormDismissed(DialogInterface dialog, View anchorView);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Retaining the instance keeps the adapter, listener and anchor view across configuration
        // changes, since none of them can be restored from the bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(LayoutRes.dialog_form_selection, null);
        String title = getArguments().getString("dialog_title");
        ListView lvForms = (ListView) layout.findViewById(IdRes.lvForms);

        // Thumbnails are switched on in the adapter passed in, so any other list sharing that
        // adapter sees the change too.
        formAdapter.setThumbnailsVisible(true);
        lvForms.setAdapter(formAdapter);
        lvForms.setOnItemClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleRes.AppBaseTheme_Dialog_HosRecap);
        builder.setTitle(title);
        builder.setView(layout);
        // A null click listener lets Cancel simply close the dialog, which still reaches onDismiss
        // and the listener.
        builder.setNegativeButton(StringRes.cancel, null);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops destruction of the view of a retained instance from
        // dismissing the dialog and firing onDismiss.
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Runs for Cancel, outside taps, back presses and the dismiss() after a selection alike;
        // with no listener set, dismissal is silent.
        if (listener != null)
            listener.onFormDismissed(dialog, anchorView);

        super.onDismiss(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null)
            listener.onFormSelected(formAdapter.getItem(position), position, anchorView);

        dismiss();
    }


    public FormSelectionDialog setFormAdapter(FormAdapter adapter) {
        this.formAdapter = adapter;
        return this;
    }


    public FormSelectionDialog setListener(FormSelectionListener listener) {
        this.listener = listener;
        return this;
    }


    public FormSelectionDialog setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }
}
