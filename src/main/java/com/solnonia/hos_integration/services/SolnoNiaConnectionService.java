/*
 * Connects over Wi-Fi Direct to the vehicle named in the start intent and reports the outcome by
 * broadcast. onStartCommand checks Wi-Fi, the login session, the vehicle name and the asset, then
 * swaps in a new WifiDirectManager and listens to it. Callbacks from that manager update one
 * ongoing notification and play a sound. On connect, the group owner's address and the admin
 * password go to holders of a permission. Failures map to numeric codes that reportErrorAndStop
 * broadcasts before stopping. intentFromOnStart is read by the callbacks and by error reporting,
 * so it must be set before either runs.
 */
package com.solnonia.hos_integration.services;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.DrawableRes;
import app.RawIds;
import app.StringRes;
import app.di.component.AppComponent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos_integration.receivers.AbstractReceiver;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.services.service_vbus.VbusServiceDebugActivity;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.VehicleBusHelper;
import com.solnonia.vtlib.vbus.utils.wifidirect.WifiDirectListener;
import com.solnonia.vtlib.vbus.utils.wifidirect.WifiDirectManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.joda.time.DateTime;

public class SolnoNiaConnectionService extends Service implements WifiDirectListener {

    private static String TAG = SolnoNiaConnectionService.class.getSimpleName();

    /**
     * Every notify and the cancel use this one ID, so each state update replaces the previous
     * notification.
     */
    private static final int SOLNONIA_CONNECTION_SERVICE_NOTIFICATION_ID = 93;

    private WifiDirectManager wifiP2p;

    /**
     * True between onConnected and the next onDisconnected; onDestroy reads it to decide whether
     * to show the disconnected alert.
     */
    private boolean isDeviceConnected = false;

    /**
     * Kept so that later callbacks can echo the caller's REQUEST_CODE and action in their result
     * broadcasts.
     */
    private Intent intentFromOnStart;

    private UserSessionManager appState;

    private VehicleBusHelper appUtils;

    private EquipmentUtil equipmentUtil;

    private MediaPlayer mediaPlayer;

    private VbusVehicle selectedVehicle;

    @Override
    public void onCreate() {
        super.onCreate();

        final AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();

        appUtils = appComponent.getVehicleBusHelper();
        appState = appComponent.getUserSessionManager();
        equipmentUtil = appComponent.getEquipmentUtil();

        mediaPlayer = new MediaPlayer();

        // The first notification has no sound URI, so showNotification skips playback.
        showNotification("Not Connected", null, DrawableRes.ic_vbus_disconnected_white_36dp);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This must be stored before any reportErrorAndStop call below, because that method reads
        // it.
        intentFromOnStart = intent;

        // make sure that the phone's Wifi is on
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (!wifiMgr.isWifiEnabled()) {
            // Each failed check returns START_NOT_STICKY through reportErrorAndStop; the caller
            // receives 73, 1 or 72. Code 72 is used both for a missing name and for an unknown
            // vehicle.
            return reportErrorAndStop(73, "Wifi direct disabled");
        }

        // make sure user is logged in
        if (appState.getCurrentForegroundSession() == null) {
            return reportErrorAndStop(1, "No Authenticated User");
        }

        // get the target vehicle name
        String vehicleName = intent.getStringExtra("WVA_VEHICLE_NAME");
        if (vehicleName == null) {
            return reportErrorAndStop(72, "Vehicle name is null");
        }

        // get the target vehicle
        IAsset vehicle = equipmentUtil.getAssetByNameAndType(vehicleName, AssetType.Vehicle);
        if (vehicle == null) {
            return reportErrorAndStop(72, "Unknown vehicle name");
        }
        // onConnected later reads selectedVehicle for its ELD password.
        selectedVehicle = VbusVehicle.Companion.fromAsset(vehicle);

        // stop any existing wifi-direct managers
        if (wifiP2p != null) {
            // Only one manager exists at a time; a repeated start command disposes the old one
            // before connecting to the new vehicle.
            wifiP2p.dispose();
        }

        wifiP2p = new WifiDirectManager(this, selectedVehicle);
        wifiP2p.addListener(this);

        // If the process is killed, the system restarts the service with this same intent, so all
        // the checks run again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mediaPlayer.release();

        // The disconnect sound plays here, but cancelNotification just below removes the
        // notification it posts.
        if (isDeviceConnected) {
            showDisconnectedAlert();
            isDeviceConnected = false;
        }

        cancelNotification();
        if (wifiP2p != null) {
            wifiP2p.removeListener(this);
            wifiP2p.dispose();
        }
    }

    @Override
    public void onPeersChanged(List<WifiP2pDevice> peers) {
        // do nothing
    }

    @Override
    public void onConnected(InetAddress groupOwner) {
        isDeviceConnected = true;
        showConnectedAlert();

        // The action is the connect action with "_RESULT" appended; REQUEST_CODE echoes the start
        // intent's value, or -1 if absent.
        Intent intent = new Intent("com.solnonia.intent.action.HOS_WVA_CONNECT" + "_RESULT");
        intent.putExtra("REQUEST_CODE",
                intentFromOnStart.getIntExtra("REQUEST_CODE", -1));
        intent.putExtra("RESULT_CODE", Activity.RESULT_OK);
        intent.putExtra("WVA_IP", groupOwner.getHostAddress());

        // give external apps that hold the permission the password for when performing a WVA Connection
        String eldPassword = selectedVehicle.getEldPassword();
        // TextUtils.isEmpty covers both null and "", so either one yields "admin".
        String password = TextUtils.isEmpty(eldPassword) ? "admin" : eldPassword;
        intent.putExtra("WVA_ADMIN__PASSWD", password);

        // Only receivers holding this permission get the address and the password.
        sendBroadcast(intent, "com.solnonia.permission.RECEIVE_WVA_CONNECTION");
    }

    @Override
    public void onDisconnected() {
        isDeviceConnected = false;
        showDisconnectedAlert();
    }

    @Override
    public void onMyDeviceChanged(WifiP2pDevice myDevice) {
        // do nothing
    }

    @Override
    public void onFailure(WifiDirectManager.FailureReason what, String msg, Throwable throwable) {
        // Maps each reason to a result code; for example, WIFI_DIRECT_DEVICE_NOT_REACHABLE becomes
        // 71. Any reason not listed becomes 2, the same generic code the broadcast receiver sends
        // on exceptions.
        int resultCode;
        switch (what) {
            case WIFI_DIRECT_CONNECTION_FAILED:
                resultCode = 70;
                break;
            case WIFI_DIRECT_DEVICE_NOT_REACHABLE:
                resultCode = 71;
                break;
            case WIFI_DIRECT_DISABLED:
                resultCode = 73;
                break;
            case WIFI_DIRECT_NOT_SUPPORTED:
                resultCode = 74;
                break;
            default:
                resultCode = 2;
        }
        // The returned START_NOT_STICKY is discarded because this is not onStartCommand, but the
        // service still stops.
        reportErrorAndStop(resultCode, msg);
    }

    private void showConnectedAlert() {
        showNotification("Connected",
                Uri.parse("android.resource://" + getPackageName() + "/" + RawIds.alert_connect_sound),
                DrawableRes.ic_vbus_connected_white_36dp);
    }

    private void showDisconnectedAlert() {
        showNotification("Disconnected",
                Uri.parse("android.resource://" + getPackageName() + "/" + RawIds.alert_disconnect_sound),
                DrawableRes.ic_vbus_disconnected_white_36dp);
    }

    /**
     * Rebuilds the whole notification on each call and posts it under the shared ID, replacing the
     * current one.
     */
    private void showNotification(String connectionState, Uri soundUri, int iconId) {
        Context context = getApplicationContext();

        Intent launchActivityIntent = new Intent(context, VbusServiceDebugActivity.class);
        launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The request code is the milliseconds elapsed in the current day, for example 1500 at
        // 00:00:01.500. FLAG_CANCEL_CURRENT cancels any matching PendingIntent that already
        // exists.
        PendingIntent pending = PendingIntent.getActivity(context, DateTime.now().getMillisOfDay(),
                launchActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The string resource's text is followed directly by the state word passed in, such as
        // "Connected".
        String title = getString(StringRes.connection_service_running_format) + connectionState;

        NotificationCompat.Builder bldr = new NotificationCompat.Builder(context, "vt_service_channel");
        bldr.setWhen(System.currentTimeMillis());
        bldr.setContentTitle(getString(StringRes.app_name));
        bldr.setSmallIcon(iconId);
        bldr.setContentText(title);
        bldr.setContentIntent(pending);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(title);
        bldr.setStyle(bigTextStyle);
        bldr.setOngoing(true);
        bldr.setGroup("SolnoniaConnectionService");

        try {
            // Sound is skipped for a null URI, as on the first notification, or when the helper
            // says to suppress it for the foreground session.
            if (soundUri == null
                    || appUtils.shouldSuppressSound(appState.requireForegroundSession())) {
                // do nothing
            } else {
                // The previous player is released and replaced, so only one sound plays at a time;
                // the completion listener releases the new player once playback ends.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setDataSource(context, soundUri);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            }
        } catch (IOException exception) {
            // Only IOException from setDataSource or prepare is caught here, and the notification
            // is still posted afterwards.
            Log.e(TAG, "Error playing sound", exception);
        }

        NotificationManagerCompat.from(context).notify(SOLNONIA_CONNECTION_SERVICE_NOTIFICATION_ID, bldr.build());
    }

    private void cancelNotification() {

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(SOLNONIA_CONNECTION_SERVICE_NOTIFICATION_ID);
    }

    /**
     * Broadcasts the error with the start intent's request code and action, then stops the
     * service. Returning START_NOT_STICKY keeps the system from restarting it.
     */
    private int reportErrorAndStop(int errorCode, String errorMsg) {
        AbstractReceiver.Companion.broadcastResult(this, intentFromOnStart.getIntExtra("REQUEST_CODE", -1),
                intentFromOnStart.getAction(), errorCode, errorMsg);

        // at this point the service can be destroyed
        stopSelf();
        return START_NOT_STICKY;
    }
}
