package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import app.StringRes;
import app.StyleRes;

import java.util.HashMap;

/**
 * Simple modal alert dialog useful in situations warranting user confirmation of a message.
 */
public final class AlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Both callbacks have empty defaults in ListenerDefaults.
     */
    public interface Listener {

        /**
         * Fired when the user has clicked to confirm the dialog.
         *
         * @param fragment The hosting AlertDialogFragment, calling this listener method.
         */
        void onConfirm(DialogFragment fragment);

        /**
         * Fired when the dialog has been dismissed.
         *
         * @param fragment The hosting AlertDialogFragment, calling this listener method.
         */
        default void onDismissed(DialogFragment fragment) {
        }

        /**
         * Static no-op bodies that implementations can delegate to.
         */
        public final class ListenerDefaults {

            /**
             * Empty listener callback intended to be overridden as needed.
             */
            public static void onConfirm(AlertDialogFragment.Listener $this, DialogFragment fragment) {
            }

            /**
             * Empty listener callback intended to be overridden as needed.
             */
            public static void onDismissed(AlertDialogFragment.Listener $this, DialogFragment fragment) {
            }

        }
    }

    /**
     * Created once in the static initializer; the constructor is private.
     */
    public static final Companion Companion;

    public static AlertDialogFragment newInstance(String title, String message, String buttonText, Bundle extras) { return Companion.newInstance(title, message, buttonText, extras); }

    public static final class Companion {

        /**
         * Returns a new instance of the AlertDialogFragment, configured for the specified parameters.
         *
         * @param title The dialog title.
         * @param message The dialog message content.
         * @param buttonText The text to display in the confirmation button. Defaults to "OK" if not provided.
         * @param extras Additional dialog options, such as EXTRA_IS_CANCELABLE.
         *
         * @return A new instance of the AlertDialogFragment.
         */
        public final AlertDialogFragment newInstance(String title, String message, String buttonText, Bundle extras) {

            Bundle arguments = new Bundle();
            String key = ARG_TITLE;

            // A null title is stored as "" so the title key is always present.
            if (title == null) {
                title = "";
            }

            arguments.putString(key, title);
            arguments.putString(ARG_MESSAGE, message);
            arguments.putString(ARG_BUTTON_TEXT, buttonText);
            key = ARG_EXTRAS;

            // Always stores a bundle, so EXTRA_IS_CANCELABLE lookups only depend on that key being
            // present.
            if (extras == null) {
                extras = new Bundle();
            }

            arguments.putBundle(key, extras);
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(arguments);
            // Retained across configuration changes, so the listener set through setListener
            // survives rotation.
            fragment.setRetainInstance(true);
            return fragment;
        }

        /**
         * Returns a new instance of the AlertDialogFragment, leaving the button text (bit 4 of mask)
         * and the extras (bit 8 of mask) unset when requested.
         *
         * @return A new instance of the AlertDialogFragment.
         */
        public static AlertDialogFragment newInstance(Companion companion, String title, String message, String buttonText, Bundle extras, int mask, Object marker) {
            // The marker is ignored. For example, mask 12 clears both button text and extras,
            // while mask 0 passes them through. A null button text later shows the OK string.
            if ((mask & 4) != 0) {
                buttonText = null;
            }

            if ((mask & 8) != 0) {
                extras = null;
            }

            return companion.newInstance(title, message, buttonText, extras);
        }

        private Companion() {
        }

    }

    private HashMap findViewCache;

    /**
     * Key inside the extras bundle; absent means cancelable.
     */
    private static String EXTRA_IS_CANCELABLE = "EXTRA_IS_CANCELABLE";
    private static String ARG_BUTTON_TEXT = "ARG_BUTTON_TEXT";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_EXTRAS = "ARG_EXTRAS";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    private Listener listener;

    public static final Listener getListener(AlertDialogFragment $this) {
        return $this.listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = null;
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            title = arguments.getString(ARG_TITLE);
        }

        String message = null;
        arguments = this.getArguments();
        if (arguments != null) {
            message = arguments.getString(ARG_MESSAGE);
        }

        String buttonText = null;
        arguments = this.getArguments();
        if (arguments != null) {
            // Both a missing and a null button text fall back to the OK string.
            buttonText = arguments.getString(ARG_BUTTON_TEXT, getString(StringRes.ok));
        }

        Bundle extras = null;
        arguments = this.getArguments();
        if (arguments != null) {
            extras = arguments.getBundle(ARG_EXTRAS);
        }

        // Defaults to cancelable when no extras or no flag are supplied.
        boolean isCancelable = true;

        if (extras != null) {
            isCancelable = extras.getBoolean(EXTRA_IS_CANCELABLE, true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), StyleRes.AppBaseTheme_Dialog_HosRecap);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(buttonText, new MessageOkListener(this));
        builder.setCancelable(isCancelable);
        Dialog dialog = builder.create();

        // The same flag governs both back-press cancelling and touching outside the dialog.
        dialog.setCanceledOnTouchOutside(isCancelable);
        return dialog;
    }

    /**
     * Clears the dismiss message of a retained dialog before its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from being dismissed, and
        // onDismissed from firing, when only its view is torn down, as on rotation.
        if (getDialog() != null && this.getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    /**
     * Fired upon dialog dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after super, so the fragment has already processed the dismissal when the
        // listener runs.
        Listener listener = this.listener;
        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    /**
     * Provides the ability to register a listener to be fired when relevant dialog user
     * interactions occur.
     *
     * @param listener
     * The listener to notify.
     *
     * @return The AlertDialogFragment to support fluent invocations of related method chains.
     */
    public final AlertDialogFragment setListener(Listener listener) {

        // Returns this so it can be chained directly after newInstance.
        this.listener = listener;
        return this;
    }

    public void _$_clearFindViewByIdCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    static {
        Companion = new Companion();
    }
}
