/*
 * Bound Android service that hands clients its own instance through LocalBinder and asks to be
 * restarted if killed. When the app's task is removed while the Uart is not disconnected, it
 * closes and destroys TrackerService.
 */
package com.pt.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pt.TLog;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class UartService extends Service {

	public static final String TAG = "PT";

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Class used for the client Binder.
	 */
	public class LocalBinder extends Binder {
		public UartService getService() {
			return UartService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.mBinder;
	}
	
	@Override
	public void onDestroy() {
		TLog.d(TAG, "US: onDestroy " + this);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		TLog.i(TAG, "US: onTaskRemoved");
		// Returns quietly when there is no TrackerService or Uart, and shuts down only when the
		// state is not disconnected.
		if(TrackerService.getInstance() == null){
			return;
		}
		if(TrackerService.getInstance().mUart == null){
			return;
		}
		TLog.i(TAG, "US: onTaskRemoved, killed from recents ");
		if(TrackerService.getInstance().mUart.mConnectionState != Uart.STATE_DISCONNECTED ){
			TrackerService.getInstance().close();
			TrackerService.getInstance().destroy(this);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		TLog.d(TAG, "US: onUnbind " + this);
		return super.onUnbind(intent);
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(android.content.Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
