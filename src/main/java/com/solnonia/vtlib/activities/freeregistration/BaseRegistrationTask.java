/*
 * AsyncTask template for the free account registration request: subclasses supply the host
 * activity, the fragment manager, the form parameters and the success action. onPreExecute shows
 * or reuses a progress dialog, doInBackground posts the parameters and returns the response text
 * or a fixed error sentence, and onPostExecute dismisses the progress and chooses between success
 * and an alert. The wording of the response text is what signals failure.
 */
package com.solnonia.vtlib.activities.freeregistration;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.StringRes;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ProgressDialogFragment;
import app.network.ApiClient;

import com.solnonia.vtlib.exceptions.SolnoNiaException;
import com.solnonia.vtlib.util.FileUtils;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public abstract class BaseRegistrationTask extends AsyncTask<Void, Void, String> {
    private final ApiClient apiService;
    /**
     * Set in onPreExecute and dismissed in onPostExecute, both of which run on the UI thread.
     */
    private ProgressDialogFragment progressDialog;

    protected abstract Activity getHostActivity();

    protected abstract FragmentManager getFragmentManagerForUi();

    public abstract Map<String, String> buildRequestParams();

    protected abstract void onRegistrationSuccess();

    public BaseRegistrationTask(ApiClient apiService) {
        this.apiService = apiService;
    }

    public String getErrorTitle() {
        return "Registration Failed";
    }

    // Any response that is not an error text means the registration went through
    private void showError(String errorMessage) {
        // Failure is recognised only by a leading "Error:" or by the exact sentence that
        // doInBackground returns on an exception; anything else, including an empty body, is
        // treated as success.
        if (errorMessage == null || (!errorMessage.startsWith("Error:") && !errorMessage.equals("An error occurred while processing the activation token request."))) {
            onRegistrationSuccess();
            return;
        }
        // Example: "Error: Account name, and hardware id already exists" becomes "already exists"
        // after the three replacements, then "Already exists" once the first letter is
        // upper-cased.
        errorMessage = errorMessage.replace("Error: ", "").replace("Account name, ", "").replace("and hardware id ", "");
        AlertDialogFragment.Companion.newInstance(getErrorTitle(), errorMessage.substring(0, 1).toUpperCase(Locale.getDefault()) + errorMessage.substring(1), null, null).show(getFragmentManagerForUi(), "SignUpActivity");
    }

    @Override
    protected String doInBackground(Void... voids) {
        Response response = null;
        String errorMessage = null;
        String signUpUrl = getHostActivity().getResources().getString(StringRes.api_free_account_registration);
        Call signUpRegistrationRequest = this.apiService.newCall(null, signUpUrl, buildRequestParams());
        try {
            response = this.apiService.executeCall(signUpRegistrationRequest);
            errorMessage = response.body().string();
            // The raw body text goes back unchanged, and showError later classifies it by its
            // content.
            return errorMessage;
        } catch (SolnoNiaException e) {
            errorMessage = "An error occurred while processing the activation token request.";
            Log.e("SigUpActivity", "Error completing registration process.", e);
            return errorMessage;
        } catch (IOException e2) {
            errorMessage = "An error occurred while processing the activation token request.";
            Log.e("SigUpActivity", "Error completing registration process.", e2);
            return errorMessage;
        } finally {
            FileUtils.INSTANCE.closeQuietly(response);
        }
    }

    @Override
    protected void onPreExecute() {
        FragmentManager fm = getFragmentManagerForUi();
        String initMessage = getHostActivity().getString(StringRes.free_registration_request_in_progress);
        // Reusing a fragment already tagged ProgressDialog avoids adding a second progress dialog.
        this.progressDialog = (ProgressDialogFragment) fm.findFragmentByTag("ProgressDialog");
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialogFragment.Companion.newInstance("", initMessage, false);
        }
        this.progressDialog.showProgress(getFragmentManagerForUi());
    }

    @Override
    protected void onPostExecute(String result) {
        this.progressDialog.dismissProgress();
        if (result != null) {
            showError(result);
        } else {
            // Reached only for a null result, which gets the token-processing error instead of
            // going through showError.
            AlertDialogFragment.Companion.newInstance(getErrorTitle(), getHostActivity().getString(StringRes.error_processing_token), null, null).show(getFragmentManagerForUi(), "SignUpActivity");
        }
    }
}
