/*
 * Offers to open the device connection settings. Yes launches AppPreferencesActivity directly on
 * VbusPreferenceFragment and No closes. The dialog is created in onStart and dismissed in onStop.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.StringRes;

import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.VbusPreferenceFragment;

public class NoBluetoothDeviceActivityDialog extends AppCompatActivity {

	private Dialog dialog;

	@Override
	protected void onStart() {
		super.onStart();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringRes.bluetooth_not_enabled)
				.setMessage(StringRes.bluetooth_not_enabled_message)
				.setPositiveButton(StringRes.yes, (dialog, id) -> {
					Intent intent = new Intent(this, AppPreferencesActivity.class);
					// EXTRA_SHOW_FRAGMENT chooses the fragment to open and EXTRA_NO_HEADERS hides
					// the header list, so the user lands on that one settings screen.
					intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, VbusPreferenceFragment.class.getName());
					intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				})
				.setNegativeButton(StringRes.no, (dialog, id) -> finish());

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dialog.dismiss();
	}
}
