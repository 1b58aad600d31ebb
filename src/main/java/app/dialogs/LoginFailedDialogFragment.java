package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.StringRes;

public class LoginFailedDialogFragment extends AppCompatDialogFragment {

    /**
     * Key for the message; a missing or null value falls back to the generic error string.
     */
    private static String ARG_ERROR_MESSAGE = "errorMessage";

    public static LoginFailedDialogFragment newInstance(String errorMessage) {

        final Bundle args = new Bundle();
        args.putString(ARG_ERROR_MESSAGE, errorMessage);

        final LoginFailedDialogFragment fragment = new LoginFailedDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new instance of AlertDialog for the requested message.
     *
     * @param savedInstanceState Bundle containing Fragment state.
     *
     * @return
     * A new instance of AlertDialog, containing two buttons (positive and negative) and labeled
     * with the login failure title and the provided message content.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes.error_login_failed)
                .setMessage(getArguments().getString(ARG_ERROR_MESSAGE, getString(StringRes.error_occurred)))
                .setPositiveButton(StringRes.retry, (dialog, which) -> dialog.cancel())
                .setNegativeButton(StringRes.exit, (dialog, which) -> {
                    // Exit cancels the dialog and then finishes the hosting activity, so the user
                    // leaves the screen entirely.
                    dialog.cancel();
                    getActivity().finish();
                })
                .create();
    }

} // end class LoginFailedDialogFragment
