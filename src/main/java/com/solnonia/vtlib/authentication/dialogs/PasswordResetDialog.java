/*
 * Lets the user enter an email address and ask the API server to reset that account's password,
 * with the request running off the main thread in an AsyncTask. The positive button gets its click
 * listener only once the dialog is shown, and that listener starts a fresh task unless one is
 * already running. The task's result is null for success or a message to show. The result is kept
 * in pendingMessage and passed to showMessage at once if the fragment is resumed, or later from
 * onResume. showMessage either shows the error inside the dialog or swaps the dialog for a
 * confirmation alert.
 */
package com.solnonia.vtlib.authentication.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.api.adapter.ServerExceptionParser;
import app.dialogs.AlertDialogFragment;
import app.network.ApiClient;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.exceptions.SolnoNiaException;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.util.FileUtils;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This DialogFragment lets the user request a password reset for an account on the API server.
 */
public class PasswordResetDialog extends AppCompatDialogFragment {
	private TextView errorMessage;
	private EditText emailField;
	private PasswordResetTask resetTask;
	private ProgressBar progressBar;
    private ApiClient apiClient;
    /**
     * Starts as true, so a result that arrives before the first onResume is only stored and does
     * not touch the views.
     */
    private boolean paused = true;
    /**
     * Only read once the task is FINISHED, and null then means the reset succeeded.
     */
    private String pendingMessage = null;

    public PasswordResetDialog() {
	}

    public static PasswordResetDialog newInstance(String email) {
        Bundle args = new Bundle();
        // A null email becomes "" so that onCreateDialog can call setSelection(email.length())
        // without a null check.
        args.putString("email", (email == null) ? "" : email);
        PasswordResetDialog f = new PasswordResetDialog();
        f.setArguments(args);
        return f;
    }

    /**
     * A non-empty message is shown inline, the spinner is hidden and the dialog stays open for
     * another try. A null or empty message counts as success: an alert with the entered email is
     * shown and this dialog is dismissed.
     */
    private void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            errorMessage.setText(message);
            errorMessage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
        } else {
            AlertDialogFragment.Companion
				.newInstance(
					getString(StringRes.reset_password),
					String.format(
						getString(StringRes.reset_password_success_message_format),
						emailField.getText().toString()
					),
					getString(StringRes.ok),
					null
				)
				.show(requireFragmentManager(), null);
            dismiss();
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		// The task is created here but not started, so onResume, onDestroy and the click listener
		// can read its status without null checks. A PENDING task is neither RUNNING nor FINISHED,
		// so the first click starts a new one and onResume shows nothing.
		resetTask = new PasswordResetTask();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = VtApplication.instance.getAppComponent().getApiClient();
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(LayoutRes.dialog_password_reset, null);

        Bundle args = getArguments();
        String email = args.getString("email");

		emailField = v.findViewById(IdRes.username);
        emailField.setText(email);
        // Puts the cursor after the prefilled address.
        emailField.setSelection(email.length());
		progressBar = v.findViewById(IdRes.progressBar);
		errorMessage = v.findViewById(IdRes.errorMessage);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(StringRes.reset_password)
                .setView(v)
                .setPositiveButton(StringRes.ok, null)
                .setNegativeButton(StringRes.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // AlertDialog.getButton returns null until the dialog is shown, so the button is set up
        // from the show listener.
        dialog.setOnShowListener(di -> configureSubmitButton(dialog));

        return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask does not call onPostExecute, so no result reaches the views after
		// the fragment is destroyed.
		resetTask.cancel(true);
	}

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The status stays FINISHED after a result has been shown, so each later resume calls
        // showMessage again with the same stored message.
        if (resetTask.getStatus() == AsyncTask.Status.FINISHED) {
            showMessage(pendingMessage);
        }
    }

    private void configureSubmitButton(final AlertDialog d) {
        Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {
			progressBar.setVisibility(View.VISIBLE);
			errorMessage.setVisibility(View.GONE);
			// An AsyncTask instance can run only once, so each submit builds a new one. A click
			// during a running request only shows the spinner again.
			if (!(resetTask.getStatus() == AsyncTask.Status.RUNNING)) {
				resetTask = new PasswordResetTask();
				resetTask.execute(emailField.getText().toString());
			}
		});
    }

	/**
	 * Takes the email as its only parameter and returns null on success, or otherwise the text for
	 * the user.
	 */
	private class PasswordResetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String response;

			String email = params[0];
		    String path = getResources().getString(StringRes.api_password_reset);

			Map<String, String> params1 = new HashMap<>();
			params1.put("response", "xml");
			params1.put("email", email);


			Response r = null;
			Call call = apiClient.newCall(null, path, params1);

			try {
				r = apiClient.executeCall(call);
				// Any exception from the call or from parsing gives the generic error text. In the
				// finally block, r is still null if executeCall threw.
				response = parseResponse(r);
			} catch (Exception e) {
				Log.e("PasswordResetDialog", "Error resetting password.", e);
				response = getString(StringRes.error_occurred_on_password_request);
			} finally {
				FileUtils.INSTANCE.closeQuietly(r);
			}

			return response;
		}

		/**
		 * Returns null on success, otherwise the message to show to the user.
		 */
		private String parseResponse(Response r) throws IOException {
			// peekBody reads the whole body from a buffered copy, which leaves the original body
			// readable for ServerExceptionParser below.
			String content = r.peekBody(Long.MAX_VALUE).string();

            // Only a body of exactly "OK" counts as success.
            if ("OK".equals(content)) {
                return null;
            }

            Log.e("PasswordResetDialog", "Error resetting password.");
            // Only an "<Error>" body is parsed, and the server's own message is passed on only
            // when the parsed exception wraps an error with one of these two codes. Every other
            // failure gets the generic text.
            if (content.startsWith("<Error>")) {
                ServerExceptionParser exParser = new ServerExceptionParser();
                RuntimeException ex = exParser.parseResponse(r, false);
                if ((ex instanceof VtRequestExecutionException) && (ex.getCause() instanceof SolnoNiaException)) {
                    SolnoNiaException vex = (SolnoNiaException) ex.getCause();
                    if ((vex.getErrorCode().getValue() == 13300) || (vex.getErrorCode().getValue() == 11001)) {
                        return vex.getMessage();
                    }
                }
            }

            return getString(StringRes.error_occurred_on_password_request);
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is stored before the pause check, so onResume can show it if it arrives
            // while the fragment is paused.
            pendingMessage = result;
            if (!paused) {
                showMessage(result);
            }
        }
    }
}
