/*
 * Receives local broadcasts from the tracker's UART and firmware-upload components and turns each
 * action string into a call on one of the observer callbacks. Subclasses implement the abstract
 * callbacks and may override the two diagnostic-dump hooks, which do nothing by default. register
 * and unregister attach the receiver through LocalBroadcastManager with TrackerModel's filter, so
 * only actions in that filter reach onReceive.
 */
package com.pt.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class AbstractTrackerStateObserver extends BroadcastReceiver
{        
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent is expected to carry an action. An action that matches none of the branches
        // below produces no callback.
        final String action = intent.getAction();

        if (action.equals("com.pt.UART.ACTION_GATT_CONNECTED"))
        {
            onConnected();
        }
        else 
        if (action.equals("com.pt.UART.ACTION_GATT_DISCONNECTED"))
        {
            onDisconnected();
        }
        else 
        if (action.equals("com.pt.UART.ACTION_GATT_SERVICES_DISCOVERED"))
        {
            onDiscovered();
        }
        else
        if (action.equals("com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART"))
        {
        	// A missing errorCode defaults to 9 here, while upload and dump failures default to
        	// -8; errorCause is null when that extra is absent.
        	int errorCode = intent.getIntExtra("errorCode", 9);
        	String errorCause = intent.getStringExtra(("errorCause"));
        	onError(new TSError(errorCode, errorCause));
        }
        else
        if (action.equals("com.pt.FUP.ACTION_UPLOAD_PROGRESS"))
        {
        	// A broadcast without a progress extra is reported as 0.
        	onFwUpgradeProgress(intent.getIntExtra("progress", 0));
        }
        else
        if (action.equals("com.pt.FUP.ACTION_UPLOAD_COMPLETED"))
        {
        	onFwUpgradeCompleted();
        }
        else
        if (action.equals("com.pt.FUP.ACTION_UPLOAD_FAILED"))
        {
        	int errorCode = intent.getIntExtra("errorCode", -8);
        	String errorCause = intent.getStringExtra(("errorCause"));
           	onFwUpgradeFailed(new TSError(errorCode, errorCause));
        }
        else
        if (action.equals("com.pt.UART.DEVICE_SYNC_OK"))
        {
        	onSynced();
        }
        else
        if (action.equals("com.pt.UART.DEVICE_SYNC_FAIL"))
        {
        	// A sync failure carries no extras, so it is reported through the no-argument TSError.
        	onError(new TSError());
        }
        else
        if (action.equals("com.pt.FUP.ACTION_UPGRADE_NOT_REQUIRED"))
        {
        	onFwUptodate();
        }
        else
        if (action.equals("com.pt.FUP.ACTION_DIAG_DUMP_COMPLETED"))
        {
        	// DiagsHandlerThread puts the uploaded log's object name in this extra, so the value
        	// is a name and not a parsed Uri.
        	onDiagsDump(intent.getStringExtra("filename"));
        }
        else
        if (action.equals("com.pt.FUP.ACTION_DIAG_DUMP_FAILED"))
        {
        	int errorCode = intent.getIntExtra("errorCode", -8);
        	String errorCause = intent.getStringExtra(("errorCause"));
           	onDiagsDumpFailed(new TSError(errorCode, errorCause));
        }
    }
	
	public abstract void onDisconnected();
	
	public abstract void onDiscovered();
	
	public abstract void onError(TSError e);
	
	public abstract void onFwUpgradeCompleted();
	
	public abstract void onFwUpgradeFailed(TSError e);
	
	public abstract void onFwUpgradeProgress(Integer percentage);
	
	public abstract void onConnected();
	
	public abstract void onSynced();
	
	public abstract void onFwUptodate();
	
	/**
	 * Empty defaults, so observers that ignore diagnostics need not implement these two hooks.
	 */
	public void onDiagsDumpFailed(TSError e) {};
	
	public void onDiagsDump(String uri) {};
	
	public void register(Context context) {	
		// LocalBroadcastManager delivers matching broadcasts to onReceive on the main thread until
		// unregister is called.
		LocalBroadcastManager.getInstance(context).registerReceiver(this, TrackerModel.getTrackerEventsIntentFilter());
	}
	
	public void unregister(Context context) {	
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}
}
