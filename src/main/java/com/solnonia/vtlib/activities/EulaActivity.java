/*
 * Shows the license agreement and records the user's answer in the device preferences. Accept
 * stores true, opens StartMainActivity and closes. Decline stores false and closes without moving
 * on.
 */
package com.solnonia.vtlib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.IdRes;
import app.LayoutRes;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

public class EulaActivity extends AppCompatActivity implements View.OnClickListener {

	private VtDevicePreferences devicePrefs;
	
	private void startMainActivity() {
		Intent i = new Intent(this, StartMainActivity.class);
		startActivity(i);
	}
	
	@Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.acceptBtn) {
            devicePrefs.setEulaAccepted(true);
            startMainActivity();
            finish();
        } else if (id == IdRes.declineBtn) {
            devicePrefs.setEulaAccepted(false);
            finish();
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_vtlib_eula);
		// onClick writes to devicePrefs, so it has to be loaded here before the buttons get their
		// listeners.
		devicePrefs = VtApplication.instance.getAppComponent().getDevicePrefs();
		
		View acceptBtn = findViewById(IdRes.acceptBtn);
		View declineBtn = findViewById(IdRes.declineBtn);
		
		acceptBtn.setOnClickListener(this);
		declineBtn.setOnClickListener(this);
	}
	
}
