/*
 * Surfaces malfunction and data-diagnostic alerts in three ways: a status-bar notification that
 * opens the malfunction list for a vehicle, a popup activity for one event type, and a per-user
 * unread flag. The flag is written to and read from shared preferences under a key built from the
 * username. The notification and popup methods take all their inputs as parameters and keep no
 * state of their own.
 */
package com.solnonia.vtlib.compliance_tests;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.BoolResourceIds;
import app.DrawableRes;
import app.StringRes;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.VehicleBusHelper;

public final class MalfunctionNotifier {
    public static final MalfunctionNotifier.Companion Companion = new MalfunctionNotifier.Companion();

    /**
     * Returns without posting when the resource flag disables indicators or no session is logged
     * in. Otherwise it acquires a wake lock and posts on the vt_alert_channel channel.
     */
    public final void showNotification(long vehicleAssetId, String message, boolean isMalfunction) {
        Application app = VtApplication.Companion.getInstance();
        if(!app.getResources().getBoolean(BoolResourceIds.allow_show_diag_malf_indicators)) {
            return;
        }

        if(VtApplication.Companion.getInstance().getAppComponent().getSessionRegistry().getLoggedInSessions().isEmpty()) {
            return;
        }

        VehicleBusHelper.Companion.acquireWakeLock(app, null, null);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "vt_alert_channel");
        int titleRes = isMalfunction?StringRes.menu_malfunction_indicator:StringRes.menu_diagnostic_indicator;
        String title = app.getString(titleRes);
        builder.setContentTitle(title);
        builder.setContentText(message);
        int iconId = isMalfunction?DrawableRes.ic_action_m:DrawableRes.ic_action_d_animated;
        builder.setSmallIcon(iconId);
        // Each kind has its own request code, so each gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one of the same kind, so the tap
        // opens the latest vehicle id and mode.
        int pendingIntentRequestCode = isMalfunction?1:2;
        Intent intent = new Intent(app, MalfunctionListActivity.class);
        intent.putExtra(MalfunctionListActivity.getVehicleAssetIdExtra(), vehicleAssetId);
        intent.putExtra(MalfunctionListActivity.getIsMalfunctionExtra(), isMalfunction);
        PendingIntent contentIntent = PendingIntent.getActivity(app, pendingIntentRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(app);
        // Each kind uses a fixed id (13387 for malfunctions, 13381 for diagnostics), so a new
        // alert replaces the previous one of its kind instead of stacking.
        int notificationId = 13387;
        if(!isMalfunction) {
            notificationId = 13381;
        }

        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * NEW_TASK allows starting the popup from a non-activity context. CLEAR_TOP closes any
     * activities above an existing popup instance in its task.
     */
    public final void showPopup(Context context, EventType eventType) {
        Intent intent = new Intent(context, MalfunctionPopupDialogActivity.class);
        intent.putExtra("MF_TITLE", context.getString(StringRes.alert));
        intent.putExtra("MF_EVENT_TYPE", eventType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The key is per username, for example "driver1" gives "UnreadDataDiagnosticAlert.driver1".
     * The default shared preferences are used, and apply writes in the background.
     */
    public final void setUnreadAlert(IUserSession userSession, boolean isUnread) {
        String key = "UnreadDataDiagnosticAlert." + userSession.getUsername();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VtApplication.Companion.getInstance());
        SharedPreferences.Editor editor = prefs.edit().putBoolean(key, isUnread);
        editor.apply();
    }

    /**
     * Reads the same per-user key and defaults to false. It only sees values from setUnreadAlert
     * when the default shared preferences are passed in.
     */
    public final boolean isUnreadAlert(IUserSession userSession, SharedPreferences sharedPrefs) {
        String key = "UnreadDataDiagnosticAlert." + userSession.getUsername();
        return sharedPrefs.getBoolean(key, false);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
