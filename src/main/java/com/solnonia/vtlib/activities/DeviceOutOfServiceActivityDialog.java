/*
 * Warns that the device is out of service. When the selected asset has an active malfunction,
 * onCreate plays a warning sound on the notification stream. Each onStart then shows a dialog that
 * cannot be cancelled and whose OK button finishes the activity, and onStop dismisses it.
 */
package com.solnonia.vtlib.activities;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.RawIds;
import app.StringRes;

import com.solnonia.vtlib.util.BaseActivity;

import java.io.IOException;

public class DeviceOutOfServiceActivityDialog extends BaseActivity {

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The sound plays only when the malfunction store reports an active malfunction for the
		// currently selected asset; otherwise only the dialog appears.
		if( getAppComponent().getEldMalfunctionDao().hasActiveMalfunction(getAppState().getSelectedAssetId()) ) {
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(this, 
						Uri.parse("android.resource://" + getPackageName() + "/" + RawIds.hos_warning_sound));
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.prepare();
				// On normal playback the player is released when it completes; on an IOException
				// the catch releases it instead, so both paths free it.
				player.setOnCompletionListener(MediaPlayer::release);
				player.start();
			} catch (IOException e) {
				Log.e(DeviceOutOfServiceActivityDialog.class.getSimpleName(), "Error playing sound", e);
				player.release();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringRes.warning)
			   .setMessage(StringRes.device_out_of_service_message)
		       .setCancelable(false)
		       .setPositiveButton(StringRes.ok, (dialog, id) -> finish());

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
