/*
 * Shows an error message in a themed alert with a fixed error title and a single OK button. The
 * message travels in the fragment arguments: the companion's newInstance writes it and
 * onCreateDialog reads it back, so it survives fragment recreation.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.StringRes;
import app.StyleRes;

import java.util.HashMap;

public final class ErrorDialogFragment extends DialogFragment {

    public static final Companion Companion;

    /**
     * Static shortcut, so callers need not go through the Companion instance.
     */
    public static ErrorDialogFragment newInstance(String message) { return Companion.newInstance(message); }

    public static final class Companion {

        public final ErrorDialogFragment newInstance(String message) {

            Bundle arguments = new Bundle();
            arguments.putString(ErrorDialogFragment.ARG_ERROR_MESSAGE, message);
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        private Companion() {
        }

    }

    private static final String ARG_ERROR_MESSAGE = "errorMessage";

    private HashMap findViewCache;

    /**
     * Exposes the argument key, so other code can read or write the message in the same Bundle.
     */
    public static final String getErrorMessageKey() {
        return ARG_ERROR_MESSAGE;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // With no arguments, the message is null.
        String errorMessage = arguments != null ? arguments.getString(ARG_ERROR_MESSAGE) : null;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), StyleRes.AppBaseTheme_Dialog_HosRecap);
        builder.setTitle(StringRes.error);
        // OK cancels the dialog through the shared DialogCancelClickListener rather than through a
        // handler owned by this fragment.
        builder.setPositiveButton(StringRes.ok, DialogCancelClickListener.INSTANCE);
        builder.setMessage(errorMessage);
        AlertDialog den = builder.create();
        return den;
    }

    public void _$_clearFindViewByIdCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    static {
        Companion = new Companion();
    }
}
