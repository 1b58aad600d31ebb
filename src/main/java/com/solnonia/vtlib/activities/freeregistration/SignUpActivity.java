/*
 * Free sign-up screen: it reads the name, email and phone fields, checks the email locally, and
 * runs a registration task whose request parameters come from those fields. After a successful
 * registration it returns the email to the caller as an OK result and closes. For an invalid email
 * it shows an alert and stays open.
 */
package com.solnonia.vtlib.activities.freeregistration;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.dialogs.AlertDialogFragment;
import app.di.component.AppComponent;
import app.network.ApiClient;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.util.EmailUtil;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText emailField;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText phoneField;

    /**
     * Both come from the application's AppComponent in onCreate, so onClick depends on onCreate
     * having run first.
     */
    private EmailUtil validator;
    private ApiClient apiService;

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btnSignUp) {
            if (this.validator.isValidEmail(this.emailField.getText().toString())) {
                // A new task is created for each tap, because an AsyncTask instance can be
                // executed only once.
                SignUpRegistrationTask registrationTask = new SignUpRegistrationTask(this.apiService);
                registrationTask.execute(new Void[0]);
                return;
            }
            // Only the email is checked here; the name and phone fields go to the server as typed,
            // even when empty.
            AlertDialogFragment.Companion.newInstance("Registration Failed", getString(StringRes.error_invalid_email_address), null, null).show(getSupportFragmentManager(), "InvalidEmail");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_signup);
        final AppComponent service = VtApplication.Companion.getInstance().getAppComponent();
        this.validator = service.getEmailUtil();
        this.apiService = service.getApiClient();
        this.firstNameField = (EditText) findViewById(IdRes.etFirstName);
        this.lastNameField = (EditText) findViewById(IdRes.etLastName);
        this.emailField = (EditText) findViewById(IdRes.etEmailAddress);
        this.phoneField = (EditText) findViewById(IdRes.etPhoneNum);
        ((Button) findViewById(IdRes.btnSignUp)).setOnClickListener(this);
    }

    /**
     * An inner class, so its callbacks can read the activity's fields and fragment manager
     * directly; it keeps a reference to the activity for as long as the task lives.
     */
    private class SignUpRegistrationTask extends BaseRegistrationTask {
        public SignUpRegistrationTask(ApiClient apiService) {
            super(apiService);
        }

        @Override
        protected Activity getHostActivity() {
            return SignUpActivity.this;
        }

        @Override
        protected FragmentManager getFragmentManagerForUi() {
            return SignUpActivity.this.getSupportFragmentManager();
        }

        @Override
        public Map<String, String> buildRequestParams() {
            String email = SignUpActivity.this.emailField.getText().toString();
            Map<String, String> params = new HashMap();
            // The email doubles as the account name.
            params.put("accountName", email);
            params.put("phoneNumber", SignUpActivity.this.phoneField.getText().toString());
            params.put("email", email);
            params.put("firstName", SignUpActivity.this.firstNameField.getText().toString());
            params.put("lastName", SignUpActivity.this.lastNameField.getText().toString());
            // The device serial from Build.SERIAL is sent as the hardware id.
            params.put("hardwareId", Build.SERIAL);
            // A fixed token from the string resources that ties the new account to a parent
            // account.
            params.put("parentAccountToken", SignUpActivity.this.getString(StringRes.signup_account_parent_token));
            return params;
        }

        @Override
        protected void onRegistrationSuccess() {
            Intent intent = new Intent();
            intent.putExtra("result_intent_extra_email", SignUpActivity.this.emailField.getText().toString());
            // -1 is Activity.RESULT_OK; the caller reads the email back under
            // result_intent_extra_email.
            SignUpActivity.this.setResult(-1, intent);
            SignUpActivity.this.finish();
        }
    }
}
