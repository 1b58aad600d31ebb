/*
 * Runs a firmware upgrade as a state machine on its own looper thread, with each step posting the
 * next event to mHandler. init() starts the path: read device status, fetch the firmware list from
 * the web service, then download each file, announce it with FileTransferStart and stream it to
 * the UART in 20-byte frames. After the last frame the device's FT_END request, handled by
 * mFileCompletionHandler, moves on to the next file or ends the upgrade. complete(), notRequired()
 * and failed() end a run by clearing the list and content, cancelling the notification and
 * quitting the looper. Each outcome is also sent as a local broadcast.
 */
package com.pt.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pt.TLog;
import com.pt.sdk.request.FileTransferStart;
import com.pt.sdk.request.FileUpdateEventHandler;
import com.pt.sdk.request.GetDeviceStatus;
import com.pt.ws.AwsClient;
import com.pt.ws.CHFirmwareMgt;
import com.pt.ws.Firmware;
import com.pt.ws.FirmwareMgt;
import com.pt.ws.FtpClient;
import com.pt.ws.PtError;
import com.pt.ws.TelemeteryMgt;
import com.pt.ws.VersionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UpgradeHandlerThread extends HandlerThread {
	/**
	 * How long to wait, in milliseconds, for the device's file-completion request after the last
	 * frame is written; sendEmptyMessageDelayed arms EV_TIMEOUT with it.
	 */
	private static final long RFE_WAIT_TO = 1000 * 15;
	public final static String TAG = "PT";
	//Events
	public final static int EV_START = 0;
	public final static int EV_DS_RCVD = 1;
	public final static int EV_FW_RCVD = 2;
	public final static int EV_FILE_RCVD = 3;
	public final static int EV_FILE_PUSH = 4;
	public final static int EV_FILE_PUSHED = 5;
	public final static int EV_CANCEL = 6;
	public final static int EV_EOU = 7;
	public final static int EV_TIMEOUT = 10;
	public final static int EV_UPGRADE_NOT_REQUIRED = 11;
	public final static int EV_ERROR = 12;

	//States
	public final static int ST_IDLE = 100;
	public final static int ST_DS_RX = 101;
	public final static int ST_FW_RX = 102;
	public final static int ST_FILE_RX = 103;
	public final static int ST_FILE_PUSH = 104;

	
	/**
	 * Only one notification id is used, so each step's notify() replaces the previous text and
	 * cancel() removes it.
	 */
	public final static int NOTI_ID = 1;
	
	NotificationManager mNotifyManager;
	Notification.Builder mBuilder;
	
	public Handler mHandler = null;
	public int mProgress = 0;
	
	/**
	 * Every handler case checks this before acting; an event that arrives in the wrong state ends
	 * the run through failed(-8, ...).
	 */
	protected int mState = ST_IDLE;
	
	VersionInfo mMainVI = null; 
	VersionInfo mBLEVI = null; 	
	/**
	 * mFilePos indexes this list, and mFileContent holds the downloaded bytes of the entry at
	 * mFilePos.
	 */
	ArrayList<Firmware> mFileList = new ArrayList<>();
	int mFilePos = 0;
	byte[] mFileContent = null;
	boolean mIsCanceled = false;
	boolean mIsAborted = false;
	/**
	 * Written by the status callback just before EV_DS_RCVD is posted, and read by that handler
	 * case; it is null when the status request failed.
	 */
	BaseStatus mLastStatus = null;
	
	private void emitErrorNotification(Integer errCode, String errCause) {
		Intent intent = new Intent("com.pt.FUP.ACTION_UPLOAD_FAILED");
		intent.putExtra("errorCode", errCode);
		intent.putExtra("errorCause", errCause);
		LocalBroadcastManager.getInstance(TrackerService.getInstance().mUartService.getApplicationContext()).sendBroadcast(intent);
	}

	private void emitNotifications(String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(TrackerService.getInstance().mUartService.getApplicationContext()).sendBroadcast(intent);
	}

	private void emitProgressNotifications(Integer progress) {
		Intent intent = new Intent("com.pt.FUP.ACTION_UPLOAD_PROGRESS");
		intent.putExtra("progress", progress);
		LocalBroadcastManager.getInstance(TrackerService.getInstance().mUartService.getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * The FT_END handler is removed first so a late device ack cannot post EV_FILE_PUSHED. The
	 * flag stops pushContent from writing or posting more frames. EV_CANCEL is only posted while
	 * the thread runs, because a quit looper would drop it.
	 */
	public void cancel(){
		TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, null);
		mIsCanceled = true;
		if(isAlive()){
			mHandler.sendEmptyMessage(EV_CANCEL);			
		}
		TLog.d(TAG, "UHT: canceled.");
	}
	
	/**
	 * Quitting the looper drops any queued events, including a pending EV_TIMEOUT or EV_FILE_PUSH.
	 * A canceled run gets no COMPLETED broadcast.
	 */
	void complete(){
		TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, null);
		if(!mIsCanceled)
			emitNotifications("com.pt.FUP.ACTION_UPLOAD_COMPLETED");
		mNotifyManager.cancel(NOTI_ID);
		quit();
		mState = ST_IDLE;
		mFileList.clear();
		mFileContent = null;
		TLog.i(TAG, "UHT: completed.");
	}
	
	UpgradeHandlerThread(TrackerService uartService){
		super("UpgradeHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
		// The thread must be started before getLooper() is called below, because the Handler needs
		// this thread's looper; handleMessage, downloads and frame writes all run on this thread.
		start();
		TLog.i(TAG, "UHT: Starting ...");
		mNotifyManager = (NotificationManager) TrackerService.getInstance().mUartService.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if(TrackerService.isPreO())
			mBuilder = TrackerService.PreO_Notification.getBuilder(TrackerService.getInstance().mUartService);
		else {
			String CHANNEL_ID = TrackerService.O_Notification.channelCreate(TrackerService.getInstance().mUartService,"Upgrade");
			mBuilder = TrackerService.O_Notification.getBuilder(TrackerService.getInstance().mUartService, CHANNEL_ID);
		}
		mProgress  = 0;
		mHandler =  new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case EV_START:
						if(mState == ST_IDLE) {
							getDeviceStatus();
						} else {
							failed(-8, "Unhandled: State: " + mState + ", Event: "
									+ msg.what);
						}
						break;
					case EV_DS_RCVD:
						if(mState == ST_DS_RX) {
							// Telemetry is posted even when the status request failed and
							// mLastStatus is null.
							TelemeteryMgt.post(TrackerService.getInstance().mUart.mBluetoothDeviceAddress, mLastStatus, TrackerService.getInstance().mModel.mDevInfo);
							getFirmware();
						} else {
							failed(-8, "Unhandled: State: " + mState + ", Event: "
									+ msg.what);
						}
						break;
					case EV_FW_RCVD:
						if(mState == ST_FW_RX) {
							mState = ST_FILE_RX;
							// With an empty list nothing is downloaded here, but getFirmware
							// already turns an empty list into EV_UPGRADE_NOT_REQUIRED.
							if(mFilePos < mFileList.size()){
								Firmware fw = mFileList.get(mFilePos); 
								download(fw);
							}
						} else {
							TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: "
									+ msg.what);
							failed(-8, "Unhandled: State: " + mState + ", Event: "
									+ msg.what);
						}
						break;
					case EV_FILE_RCVD:
						if (mState == ST_FILE_RX) {
							mState = ST_FILE_PUSH;
							Firmware fw = mFileList.get(mFilePos);
							push(fw, mFileContent);
						} else {
							TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: "
									+ msg.what);
							failed(-8, "Unhandled: State: " + mState + ", Event: "
									+ msg.what);
						}
						break;
					// Posted once per frame by pushContent itself, so each frame goes through the
					// queue and a queued EV_CANCEL can run between frames.
					case EV_FILE_PUSH:
						pushContent(mFileContent);
						break;
					case EV_FILE_PUSHED:
						//Fire Upgrade Next
						if (mState == ST_FILE_PUSH) {
							// A finished file moves the machine back to ST_FILE_RX and reposts
							// this same event, so the next pass takes the ST_FILE_RX branch and
							// downloads the next file. The frame counters are reset so the new
							// file starts at index 0 with sequence 0.
							mFilePos++;
							if(mFilePos < mFileList.size()){
								mState = ST_FILE_RX;
								mSendleft = 0;
								mIndex = 0;
								mSeq = 0;
								mNseq = 0;
								mHandler.sendEmptyMessage(EV_FILE_PUSHED);
							}
							else{
								mHandler.sendEmptyMessage(EV_EOU);								
							}
						} else if(mState == ST_FILE_RX) {
							if(mFilePos < mFileList.size()){
								Firmware fw = mFileList.get(mFilePos); 
								download(fw);
							}
						} else {
							TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: "
									+ msg.what);
							failed(-8, "Unhandled: State: " + mState + ", Event: "
									+ msg.what);							
						}
						break;
					case EV_EOU:
						if (mState == ST_FILE_PUSH) {
							TLog.i(TAG, "UHT: EOU");
							complete();
						} else {
							TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: "
									+ msg.what);
							failed(-8, "Unhandled: State: " + mState + ", Event: "
									+ msg.what);							
						}
						break;
					case EV_CANCEL:
						TLog.i(TAG, "UHT: Cancel, State:" + mState);
						// Accepted in any state, because a cancel can arrive at any step.
						complete();
						break;
					case EV_UPGRADE_NOT_REQUIRED:
						if(mState == ST_FW_RX) {
							notRequired();
						} else {
							TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: "
									+ msg.what);
							failed(-8, "Unhandled: State: " + mState + ", Event: "
									+ msg.what);
						}
						break;						
					case EV_TIMEOUT:
						// A timeout in any other state is ignored, since the ack may already have
						// moved the state on.
						if(mState == ST_FILE_PUSH){
							failed(8, "No file ack from device");
						}
						break;

					default:
						TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
				}
			}
		};
	}
	
	public byte [] pull(int Count)
	{
		return null;
	}

	void initThrottle(){
		// Only API 19 and below and API 21–22 read a throttle from configuration; on other
		// versions mThrottleValue keeps its current value.
		if(Build.VERSION.SDK_INT <= 19)
			mThrottleValue = Configuration.mIntProps.get("uart.kk.throttle");
		else if(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22)
			mThrottleValue = Configuration.mIntProps.get("uart.lp.throttle");
		TLog.i(TAG, "UHT: Throttle set for:" + mThrottleValue);
	}
	
	void notRequired(){
		if(!mIsCanceled)
			emitNotifications("com.pt.FUP.ACTION_UPGRADE_NOT_REQUIRED");
		mNotifyManager.cancel(NOTI_ID);
		quit();
		mState = ST_IDLE;
		mFileList.clear();
		mFileContent = null;
		TLog.i(TAG, "UHT: Update not required.");
	}

	void getDeviceStatus()
	{
		TLog.i(TAG, "UHT: Get Device Status ");
		mState = ST_DS_RX;
		// Both the reply and the error post EV_DS_RCVD, so a failed status request does not stop
		// the upgrade.
		TrackerService.getInstance().sendRequest(new GetDeviceStatus(), new StatusHandler() {
			@Override
			public void onRecv(Context context, BaseStatus status) {
				mLastStatus = status;
				mHandler.sendEmptyMessage(EV_DS_RCVD);
			}			
			@Override
			public void onError(Context context){
				mLastStatus = null;
				mHandler.sendEmptyMessage(EV_DS_RCVD);
			}				
		} , 500);
	}
	
	void getFirmware()
	{
		TLog.i(TAG, "UHT: Get Firmware ");
		mState = ST_FW_RX;
		// Each missing field of the device info ends the run with error 3 before any firmware
		// request is made.
		if(null == TrackerService.getInstance().getDeviceInfo()){
			failed(3, "Device information is not available.");
			return;
		}
		if(null == TrackerService.getInstance().getDeviceInfo().product){
			failed(3, "Device information: missing product name");
			return;
		}
		if(null == TrackerService.getInstance().getDeviceInfo().SN){
			failed(3, "Device information: missing serial");
			return;
		}
		if(null== TrackerService.getInstance().getDeviceInfo().mvi){
			failed(3, "Device information: missing mvi");
			return;
		}
		if(null== TrackerService.getInstance().getDeviceInfo().bvi){
			failed(3, "Device information: missing bvi");
			return;
		}
		mMainVI = TrackerService.getInstance().getDeviceInfo().mvi;
		mBLEVI = TrackerService.getInstance().getDeviceInfo().bvi;
		TLog.i(TAG,"Main Version Info:"+mMainVI.text+","+mMainVI.level);
		TLog.i(TAG,"BLE Version Info:"+mBLEVI.text+","+mBLEVI.level);
		List<Firmware> list = null;
		PtError err = new PtError();
		// Devices whose name starts with "HOS" get their list from CHFirmwareMgt, which takes only
		// the device info; all others use FirmwareMgt with the Bluetooth address as well.
		if(TrackerService.getInstance().getDevice().getName().startsWith("HOS")){
			list = CHFirmwareMgt.get(TrackerService.getInstance().getDeviceInfo(), err);
		}else{
			 list = FirmwareMgt.get(TrackerService.getInstance().mUart.mBluetoothDeviceAddress, TrackerService.getInstance().getDeviceInfo(), err);
		}

		// A null list means the web service call failed and err holds the reason. An empty list
		// means nothing needs upgrading.
		if(null != list){
			if(list.isEmpty()){
				mHandler.sendEmptyMessage(EV_UPGRADE_NOT_REQUIRED);
				return;
			}
			Iterator<Firmware> it = list.iterator();
			while(it.hasNext()){
				Firmware fw = it.next();
				TLog.d(TAG, "Model:"+fw.model + "," + fw.versionLabel + "," + fw.versionLevel + "," + fw.url);
			}
			mFileList.addAll(list);
			mHandler.sendEmptyMessage(EV_FW_RCVD);
		}
		else{
			failed(6, err.toString());
			TLog.w(TAG, "PT WS Error: " + err.toString());
		}
	}
	
	void failed(Integer errCode, String errCause){
		TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, null);
		emitErrorNotification(errCode, errCause);
		mNotifyManager.cancel(NOTI_ID);
		quit();
		mState = ST_IDLE;
		mFileList.clear();
		mFileContent = null;
		TLog.w(TAG, "UHT: Failed, Error:" + errCode + ", cause:" + errCause);
	}
	
	/**
	 * Registered for FT_END requests by both init methods. It removes the pending EV_TIMEOUT
	 * first. FILE_OK advances to the next file. Any other status, or a request that cannot be
	 * parsed, fails the run and sets mIsAborted so no more frames are sent.
	 */
	RequestHandler mFileCompletionHandler = new RequestHandler() {
		@Override
		public void onRecv(Context context, BaseRequest req) {
			FileUpdateEventHandler.FUP_STATUS sm = null;
			try {
				FileUpdateEventHandler rfe = new FileUpdateEventHandler(req);
				sm = rfe.getUpdateStatus();
				TLog.i(TAG, "UHT: $RFE, status=" + req.getValue(BaseRequest.Key.fus));
				mHandler.removeMessages(EV_TIMEOUT);
				if (sm == FileUpdateEventHandler.FUP_STATUS.FILE_OK) {
					mHandler.sendEmptyMessage(EV_FILE_PUSHED);
				} else {
					failed(6, "Device upgrade status: " + sm);
					mIsAborted = true;
				}
			} catch (Exception e) {
				TLog.e(TAG, "Bad file completion, cf:" + req.toString(), e.fillInStackTrace());
				failed(6, "Device upgrade status: " + 12);
				mIsAborted = true;
			} 
		}
	};

	void download(Firmware fw)
	{
		TLog.i(TAG, "UHT: download: " + fw.url);
		PtError err = new PtError();
		String url = null;
		if(fw.url.startsWith("ftp")){
			url = Uri.parse(fw.url).getLastPathSegment();
			mFileContent = new FtpClient().getFile(fw.url, err);
		}
		else{
			url = Uri.parse("http://" + fw.url).getLastPathSegment();
			Uri uri = Uri.parse("http://" + fw.url);
			if(!uri.isAbsolute()){
				failed(6, "Firmware downloaded failed:malformed url");
				return;
			}
			mFileContent = new AwsClient().getFile(fw.url, err);
		}
		// A null or zero-length download fails the run. EV_FILE_RCVD is posted only while the
		// thread is alive, because a quit looper would drop the message.
		if(null != mFileContent && mFileContent.length > 0)
		{
			if(isAlive())
				mHandler.sendEmptyMessage(EV_FILE_RCVD);
		}
		else {
			failed(6, "Downloaded failed:"+err.toString());
			return;
		}

		// This runs before the queued EV_FILE_RCVD is handled on this same thread, so the download
		// text shows until push replaces it with "Copying".
		mBuilder.setContentTitle("Update")
		.setContentText("Download " + url + "...")
		.setSmallIcon(R.mipmap.ic_push);
		mNotifyManager.notify(NOTI_ID, mBuilder.build());	
	}
	
	/**
	 * Resets the flags and frame counters and registers the FT_END handler before EV_START is
	 * posted, so a reused instance starts clean.
	 */
	public void init() {
		mIsAborted = false;
		mIsCanceled  = false;
		mProgress  = 0;
		mSendleft = 0;
		mIndex = 0;
		mSeq = 0;
		mNseq = 0;
		TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, mFileCompletionHandler);
		mHandler.sendEmptyMessage(EV_START);
		mBuilder.setContentTitle("Update")
		.setContentText("Download in progress ...")
		.setSmallIcon(R.mipmap.ic_push);
		mNotifyManager.notify(NOTI_ID, mBuilder.build());
		emitNotifications("com.pt.FUP.ACTION_UPLOAD_PROGRESS");
		initThrottle();
	}

	/**
	 * Pushes a file the caller already has, skipping the status, firmware-list and download steps.
	 * The state is set to ST_FILE_RX so the EV_FILE_RCVD case accepts the event. The url "/" +
	 * name lets push take name as the last path segment.
	 */
	public void init(String name, Long type, byte[] content) {
		mIsAborted = false;
		mIsCanceled  = false;
		mProgress  = 0;
		mSendleft = 0;
		mIndex = 0;
		mSeq = 0;
		mNseq = 0;
		TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, mFileCompletionHandler);
		mFileContent = content;
		Firmware fw = new Firmware();
		fw.type = type;
		fw.url = "/" + name;
		mFileList.add(fw);
		mState = ST_FILE_RX;
		mHandler.sendEmptyMessage(EV_FILE_RCVD);
		mBuilder.setContentTitle("Update").setContentText("Receieved " + name + ".")
				.setSmallIcon(R.mipmap.ic_push);
		mNotifyManager.notify(NOTI_ID, mBuilder.build());
		initThrottle();
	}

	/**
	 * Frame counters for pushContent: mIndex is the offset of the next frame, mSendleft its
	 * payload length, mSeq the 2-bit frame sequence and mNseq counts frames between progress
	 * updates.
	 */
	int mSendleft = 0;
	int mIndex = 0;
	int mSeq = 0;
	int mNseq = 0;
	Integer mThrottleValue = 0;

	// Header byte: bit 7 = end of transfer, bits 5-6 = sequence, bits 0-4 = payload length
	byte getFrameHdr(boolean eot, int seq, int rb)
	{
		byte b;
		// For example, eot=true, seq=2 and rb=7 give 0x80 | 0x40 | 0x07 = 0xC7. seq must be 0–3
		// and rb at most 31; pushContent passes at most 19.
		b = (byte) (((eot ? (byte) 1 : (byte) 0) << 7) | (seq << 5) | rb);
		return b;
	}
	   
	void pushContent(byte [] content)
	{
		int size = content.length;
		boolean eot = false;
		// One call writes one frame and posts EV_FILE_PUSH for the next one. When mIndex has
		// passed the end, the final branch arms the ack timeout instead.
		if(mIndex <size && !mIsCanceled && !mIsAborted)
		{
			if (isInterrupted()) {
				TLog.w(TAG, "UHT: interupted");
				return;
			}
			mSendleft = size - mIndex;
			// Each frame carries at most 19 bytes after the header byte. The frame that takes the
			// last bytes is marked end of transfer: a 45-byte file goes out as 19, 19 and 7 bytes,
			// with eot on the third.
			if(mSendleft > 19) 
				mSendleft = 19;
			else
				eot = true;

			mSeq = mSeq % 4;
			mNseq = mNseq % 10;
			
			// The buffer is always 20 bytes, so on a short last frame the unused tail stays zero
			// and the header's length field tells the device how much is payload.
			byte [] buf = new byte[20];
			
			buf[0] = getFrameHdr(eot,mSeq++,mSendleft);
			System.arraycopy(Arrays.copyOfRange(content, mIndex, mIndex + mSendleft), 0, buf, 1, mSendleft);
			//Write to Uart
			boolean ret = TrackerService.getInstance().mUart.writeBinaryData(buf);
			if(!ret)
			{
				failed(6, "Write error");
				return;
			}
			// Progress is reported on every tenth frame, because mNseq wraps at 10. For example,
			// mIndex 190 of a 1000-byte file reports 19%.
			if(mNseq == 0){
				mBuilder.setProgress(size, mIndex, false);
				mNotifyManager.notify(NOTI_ID, mBuilder.build());
				emitProgressNotifications((int) (((float) mIndex * 100) / size));
			}
			mNseq++;
			if (mThrottleValue > 0) {
				try {
					// mSeq was already incremented, so it is 1 right after a sequence-0 frame; the
					// sleep happens once every four frames.
					if(mSeq == 1)
						Thread.sleep(mThrottleValue.longValue());
				} catch (InterruptedException e) {
				}
			}
			// The index grows by a full 19 even after the short last frame, so it ends at or past
			// size and the next call reaches the final branch.
			mIndex += 19;
			
			if(!mIsCanceled && !mIsAborted)
				mHandler.sendEmptyMessage(EV_FILE_PUSH);				
		}
		else if(mIndex < size || mIsCanceled || mIsAborted){
			TLog.e(TAG,"UHT: >>>>>>");
			return;
		}
		else
		{
			mBuilder.setProgress(size, size, false);
			mNotifyManager.notify(NOTI_ID, mBuilder.build());
			emitProgressNotifications(100);			
			TLog.i(TAG, "UHT: File pushed. wait for acknowledgement ...");
			TrackerService.getInstance().mUart.invalidate();
			// If the FT_END ack does not arrive within RFE_WAIT_TO, EV_TIMEOUT fails the run while
			// the state is still ST_FILE_PUSH.
			mHandler.sendEmptyMessageDelayed(EV_TIMEOUT, RFE_WAIT_TO);
		}
	}
	
	public void push(Firmware fw, byte[] content) {
		TLog.i(TAG, "UHT: push: " + fw.url + " of size: " + content.length);
		TLog.d(TAG, "UHT: push: Thread:" + Thread.currentThread().getName());
		final byte[] fileContent = content;
		final String url = Uri.parse("http://" + fw.url).getLastPathSegment();
		mBuilder.setContentTitle("Update").setContentText("Copying " + url + "...")
				.setSmallIcon(R.mipmap.ic_push);
		mNotifyManager.notify(NOTI_ID, mBuilder.build());
		int cl = content.length;
		BaseRequest req = new FileTransferStart(Long.toString(fw.type), url, cl);
		TrackerService.getInstance().sendRequest(req, new StatusHandler() {
			@Override
			public void onRecv(Context context, BaseStatus resp) {
				TLog.d(TAG, "UHT: onRecv: SFS");
				// Frames are sent only after the device answers FileTransferStart with code 0. Any
				// other code, or no reply, fails the run.
				if(resp.getCode() == 0)
				{
					pushContent(fileContent);
				}
				else
				{
					failed(6, "SFS status:" + resp.getCode());
				}
			}
			
			@Override
			public void onError(Context context){
				failed(8, "SFS timeout!");
			}
		}, 2000);
	}
}
