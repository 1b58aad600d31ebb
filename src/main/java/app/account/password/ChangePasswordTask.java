/*
 * Background task that sends an old and a new password, each Base64-encoded from UTF-8 bytes, to
 * the named API request for an account. It then reports the new password, or null on failure, to
 * its callback on the main thread.
 */
package app.account.password;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import app.network.ApiClient;

import com.solnonia.vtlib.exceptions.SolnoNiaException;

import okhttp3.Call;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "d";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final Account account;
    private ChangePasswordCallback callback;
    private final ApiClient okHttpHelper;
    private final String requestName;

    public interface ChangePasswordCallback {
        /**
         * Receives the new password on success, or null when the request failed.
         */
        void onPasswordChanged(String str);
    }

    public ChangePasswordTask(ApiClient okHttpHelper, String requestName, Account account) {
        this.okHttpHelper = okHttpHelper;
        this.requestName = requestName;
        this.account = account;
    }

    public ChangePasswordTask setCallback(ChangePasswordCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public String doInBackground(String... passwords) {
        // Callers must pass the new password first and the old one second; fewer than two
        // arguments throws.
        String password = passwords[0];
        String oldPassword = passwords[1];
        // Flag 0 is Base64.DEFAULT.
        String newEncodedPass = Base64.encodeToString(password.getBytes(UTF8), 0);
        String oldEncodedPass = Base64.encodeToString(oldPassword.getBytes(UTF8), 0);
        Map<String, String> postMap = new HashMap();
        postMap.put("new", newEncodedPass);
        postMap.put("old", oldEncodedPass);
        try {
            Call call = this.okHttpHelper.newCall(this.account, this.requestName, postMap);
            ApiClient apiClient = this.okHttpHelper;
            // The response is closed at once; success means only that executeCall threw no
            // SolnoNiaException.
            apiClient.executeCall(call).close();
            return password;
        } catch (SolnoNiaException e) {
            Log.e(TAG, "Error changing password", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String password) {
        // Without a callback the result is dropped.
        if (this.callback != null) {
            this.callback.onPasswordChanged(password);
        }
    }
}
