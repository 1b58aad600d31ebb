/*
 * Runs a diagnostic-dump exchange as a state machine on its own looper. init registers the
 * dump-chunk handler with TrackerService and posts EV_START. startDiags then sends a StartDiags
 * request, and its status reply arms a 10-second timeout. Each chunk is acknowledged and appended,
 * and it restarts that timeout; an empty chunk ends the dump. complete() URL-decodes the collected
 * text, uploads it with DiagsMgt and broadcasts success or failure. Both complete() and failed()
 * remove the handler, quit the looper and return the state to idle.
 */
package com.pt.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pt.TLog;
import com.pt.sdk.request.StartDiags;
import com.pt.sdk.status.AckDiagDump;
import com.pt.ws.DiagsMgt;
import com.pt.ws.PtError;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagsHandlerThread extends HandlerThread {
	/**
	 * The state moves from ST_IDLE to ST_RDS_RX when the start request is sent, then to ST_RDD_RX
	 * once the device acknowledges it.
	 */
	public static final int ST_IDLE = 100;
	public static final int ST_RDS_RX = ST_IDLE +1;
	public static final int ST_RDD_RX = ST_RDS_RX+1;

	public static final int EV_START = 0;
	public static final int EV_RDS_RCVD = 1;
	public static final int EV_RDD_RCVD = 2;
	public static final int EV_RDD_COMPLETED = 3;
	public static final int EV_TIMEOUT = 4;
	

	/**
	 * The value goes to sendEmptyMessageDelayed, which takes milliseconds, so the limit is 10
	 * seconds.
	 */
	private static final long RDD_WAIT_TO = 10000; 
	
	public Handler mHandler = null;
	final StringBuilder diagPayload = new StringBuilder();
	public static final String TAG = "PT";
	
	protected int mState = ST_IDLE;
	/**
	 * complete() checks mIsCanceled, so a canceled run reports failure 1 even after a successful
	 * upload.
	 */
	boolean mIsCanceled = false;
	boolean mIsAborted = false;;
	
	/**
	 * Each chunk is acknowledged with status 0 and its own sequence value before it is examined. A
	 * failure such as a missing payload is treated as the end of the dump, so whatever has been
	 * collected is still uploaded.
	 */
	RequestHandler mDiagDumpHandler =  new RequestHandler() {
		
		@Override
		public void onRecv(Context context, BaseRequest request) {
			//1. Get payload.
			try {
				String seq = request.getValue(BaseRequest.Key.SEQ);
				String payload = request.getValue(BaseRequest.Key.PAYLOAD);
				TLog.d(TAG,"Diag dump:" + seq + ", payload len" + payload.length());
				TrackerService.getInstance().sendStatus(new AckDiagDump(0, seq));

				if (payload.length() > 0) {
					diagPayload.append(payload);
					mHandler.sendEmptyMessage(EV_RDD_RCVD);				
				}
				else {
					mHandler.sendEmptyMessage(EV_RDD_COMPLETED);
				}
		
			}
			catch (Exception e) {
				TLog.e(TAG,"Bad RDD, cf:" + request.toString(), e.fillInStackTrace());
				mHandler.sendEmptyMessage(EV_RDD_COMPLETED);
			}
		}
	};
	

	DiagsHandlerThread(TrackerService trackerService) {
		super("DiagsHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// start() must come before getLooper(), which waits until the new thread's looper exists.
		start();
        TLog.i(TAG,"DHT: Starting ...");	
        
        Context context =  TrackerService.getInstance().mUartService.getApplicationContext();

   		
        // Every event is handled on this thread, one at a time, so mState changes are serialized.
        mHandler =  new Handler(getLooper()) {
        	@Override
        	public void handleMessage (Message msg){
        		TLog.d(TAG,"ST:" + mState + ",EV:" + msg.what);
        		switch (msg.what) {
        		case EV_START:
        			// A start is accepted only when idle; any other state ends the run with error
        			// -8.
        			if (mState == ST_IDLE) 
        				startDiags();
        			else {
        				failed(-8, "Unhandled: State: " + mState  + ", Event: " + msg.what);
        			}
        			break;
        		case EV_RDS_RCVD:
        			if (mState == ST_RDS_RX) {
        				mState = ST_RDD_RX;
        			}
        			else 
        				failed(-8, "Unhandled: State: " + mState  + ", Event: " + msg.what);
        			break;
        		case EV_RDD_RCVD:
        			if (mState == ST_RDD_RX) {
        				// make sure it is removed first
        				mHandler.removeMessages(EV_TIMEOUT);
        				// Removing first leaves a single pending timeout, so the 10 seconds count
        				// from the last chunk.
        				mHandler.sendEmptyMessageDelayed(EV_TIMEOUT, RDD_WAIT_TO);
        			}
        			else { 
        				failed(-8, "Unhandled: State: " + mState  + ", Event: " + msg.what);
        			}
        			break;
        		case EV_TIMEOUT:
        			// A timeout that arrives while idle matches neither branch and is ignored.
        			if (mState == ST_RDS_RX) { // No RDD received!
        				failed(8, "No Diag ack from device");	
        			}
        			else if (mState == ST_RDD_RX) {
        				failed(8, "No Dump from device");
        			}
        			break;
        		case EV_RDD_COMPLETED:
        			if (mState == ST_RDD_RX) {
        				mHandler.removeMessages(EV_TIMEOUT);
            			complete();
        			}
        			else
        				failed(-8, "Unhandled: State: " + mState  + ", Event: " + msg.what);
        			break;
        		default:
            		TLog.w(TAG,"DHT: Unhandled: State: " + mState  + ", Event: " + msg.what);
					break;
        			
        		}	
        	}
        };
        
	}
	
	private void emitErrorNotification(Integer error, String errStr) {
		Context context =  TrackerService.getInstance().mUartService.getApplicationContext();		
		Intent intent = new Intent("com.pt.FUP.ACTION_DIAG_DUMP_FAILED");
		intent.putExtra("errorCode", error);
		intent.putExtra("errorCause", errStr);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	private void emitNotifications(String action, String uri) {

		Context context =  TrackerService.getInstance().mUartService.getApplicationContext();		
		Intent intent = new Intent(action);
		intent.putExtra("filename", uri);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
	}
	
	void complete() {
		try {
			// quit() only stops the looper after this message returns, so the rest of complete()
			// still runs.
			quit();
			TrackerService.getInstance().setReqHandler(BaseRequest.Type.DIAGS_DUMP, null);
			
			// The payload is decoded as URL-encoded UTF-8, so '+' becomes a space.
			String diagData = URLDecoder.decode(diagPayload.toString(), "UTF-8");
			Date now =  new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ssZ");
			// The object name is a local timestamp that uses hyphens instead of colons and ends
			// with the zone offset, followed by "_", the device serial and ".log".
			String obId = sdf.format(now) + "_" + TrackerService.getInstance().mModel.mDevInfo.SN +   ".log";
			
			DiagsMgt wsMgt = new DiagsMgt();
    		PtError res = wsMgt.put(obId, diagData);
			// Any HTTP status other than 200 reports error 1, with that status in the cause text.
			if (mIsCanceled || res.statusCode != 200)  {
				this.failed(1, "PT WS Failure:" + res.statusCode);
			}
			else {
				emitNotifications("com.pt.FUP.ACTION_DIAG_DUMP_COMPLETED", obId);
			}
			
		} catch (Exception e) {
			// An exception here is logged and reported as failure 1. The state is
			// still reset below.
			TLog.w(TAG,"DHT: completed", e.fillInStackTrace());
			emitErrorNotification(1, "PT WS Failure:" + e);
		}
		
    	// This runs after success, a reported failure, or an exception.
    	mState = ST_IDLE;

		TLog.i(TAG,"DHT: completed.");
		
	}
	
	/**
	 * Error codes used by this class: -8 for an event that is unexpected in the current state, 8
	 * for a timeout and 1 for an upload failure.
	 */
	void failed(Integer error, String errStr)  {

		TLog.w(TAG, "DHT: Failed, Error:" + error + ", cause:" + errStr);
		TrackerService.getInstance().setReqHandler(BaseRequest.Type.DIAGS_DUMP, null);
		emitErrorNotification(error, errStr);
		quit();

        mState = ST_IDLE;
	}
	
	/**
	 * The handler is registered before EV_START is posted, so chunks that arrive after the start
	 * request are routed here.
	 */
	public void init() {
		mIsAborted =  false;
		mIsCanceled = false;
		TrackerService.getInstance().setReqHandler(BaseRequest.Type.DIAGS_DUMP, mDiagDumpHandler);
		mHandler.sendEmptyMessage(EV_START);
	}
	
	void startDiags() {
		
		TLog.i(TAG,"DHT: StartDiags ");		
		mState = ST_RDS_RX;
	

		TrackerService.getInstance().sendRequest(new StartDiags(), new StatusHandler() {				
			@Override
			public void onError(Context context) {
				// The state is already ST_RDS_RX at this point, so a request error is reported as
				// failure 8, "No Diag ack from device".
				mHandler.sendEmptyMessage(EV_TIMEOUT);
			}
			
			@Override
			public void onRecv(Context context, BaseStatus status) {
				TLog.i(TAG,"Diag started ...");
				status.getCode();
				// Arm a timeout in case no dump arrives
				mHandler.sendEmptyMessage(EV_RDS_RCVD);
				mHandler.sendEmptyMessageDelayed(EV_TIMEOUT, RDD_WAIT_TO);

			}
		}, 2000);
	}
}
