/*
 * Shows a titled dialog with one text field, pre-filled from its arguments, and reports the button
 * press back to its target fragment. newInstance packs title, hint, text and caller extras into
 * the arguments, onCreateDialog reads them and builds the view, and onClick sends an Intent
 * through the target fragment's onActivityResult.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import com.solnonia.drivertraq.dialogs.BaseDialogFragment;

public class TextInputDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Initial text, kept so the OK result can carry both the edited value and the value it
     * replaced.
     */
    private String oldValue;

    private EditText editText;

    public TextInputDialog() {
    }

    public static TextInputDialog newInstance(String title, String hint, String text,
                                              Bundle extras) {

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("hint", hint);
        args.putString("text", text);
        // A null extras argument is stored as an empty Bundle, so onClick can always merge it
        // without a null check.
        args.putBundle("extras", extras != null ? extras : new Bundle());

        TextInputDialog fragment = new TextInputDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString("title");
        String hint = getArguments().getString("hint");
        oldValue = getArguments().getString("text");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog attaches the view through setView.
        View view = inflater.inflate(LayoutRes.dialog_text_input, null);
        editText = (EditText) view.findViewById(IdRes.edit_text);
        editText.setHint(hint);
        editText.setText(oldValue);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setNegativeButton(StringRes.cancel, this);
        // Both buttons go to this fragment's onClick, which tells them apart by the which
        // argument.
        builder.setPositiveButton(StringRes.ok, this);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();

        // Only OK adds the entered text and the old value; Cancel returns just the caller's
        // extras.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String newValue = editText.getText().toString();

            intent.putExtra("text", newValue);
            intent.putExtra("old_value", oldValue);
        }

        // Merged after the text entries, so an extras key named text or old_value would replace
        // the value set above.
        intent.putExtras(getArguments().getBundle("extras"));

        // Needs a target fragment; the button constant becomes the result code, e.g. OK gives -1,
        // which equals Activity.RESULT_OK.
        getTargetFragment().onActivityResult(getTargetRequestCode(), which, intent);
    }
}
