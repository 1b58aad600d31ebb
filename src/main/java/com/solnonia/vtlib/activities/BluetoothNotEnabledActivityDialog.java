/*
 * Asks whether to turn Bluetooth on. Yes starts the system request to enable Bluetooth and No just
 * closes. The dialog is built and shown in onStart and dismissed in onStop, so each return to the
 * foreground shows a fresh one.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.StringRes;

public class BluetoothNotEnabledActivityDialog extends AppCompatActivity {

	private Dialog dialog;

	@Override
	protected void onStart() {
		super.onStart();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringRes.bluetooth_not_enabled)
				.setMessage(StringRes.bluetooth_not_enabled_message)
				.setPositiveButton(StringRes.yes, (dialog, id) -> {
						Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// The request starts as a new task and this activity finishes right after,
						// so it never waits for the outcome.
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
