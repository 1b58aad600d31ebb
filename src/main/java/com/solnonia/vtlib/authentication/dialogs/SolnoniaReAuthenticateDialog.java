/*
 * Runs an activity shown as a dialog that the user can leave only through its button: back presses
 * are ignored and touches outside do not finish it. The button removes every system account whose
 * name matches the current session's username and clears the password-changed preference for the
 * user's server. It then starts StartMainActivity with CLEAR_TOP and NEW_TASK and finishes.
 */
package com.solnonia.vtlib.authentication.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.VtActivity;

public class SolnoniaReAuthenticateDialog extends VtActivity implements View.OnClickListener {
	private AccountManager accountManager;
	private AccountStore accountHelper;
	private UserPreferenceProvider preferences;

	@Override
	public void onBackPressed() {
		// Disable back button
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.reauthenticate);
		setFinishOnTouchOutside(false);

        preferences = getAppComponent().getUserPreferenceProvider();
        accountHelper = getAppComponent().getAccountStore();
        accountManager = accountHelper.getAccountManager();

        Button reset = findViewById(IdRes.reauthenticate_btn);
		reset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.reauthenticate_btn) {
			String currentUserName = getUserSession().getUsername();
			// Compares names exactly, so every system account with the session's username is
			// removed.
			for (Account account : accountHelper.getAccounts()) {
				if (currentUserName.equals(account.name)) {
                    // With no callback or handler, removal runs asynchronously and this code does
                    // not wait for it before restarting.
                    accountManager.removeAccount(account, null, null);
				}
			}
            // Sets the flag to false for the current server id before the restart.
            preferences.setBooleanPreference(getUserServerId(), getString(StringRes.preference_server_password_changed_key), false);
			Intent i = new Intent(getBaseContext(), StartMainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
	}
}
