/*
 * Dialog activity warning that no user is logged in. On creation it posts a notification and,
 * unless it was already silenced, plays a looping warning sound. A local broadcast with the kill
 * action stops the sound, records that it was stopped and closes the dialog. The stopped flag is
 * saved in the instance state, so a recreated dialog stays silent. The OK button opens
 * StartMainActivity and closes the dialog.
 */
package com.solnonia.vtlib.vbus.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.DrawableRes;
import app.RawIds;
import app.StringRes;

import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.util.BaseDialogActivity;

import java.io.IOException;

import org.joda.time.DateTime;

public final class NotLoggedInDialogActivity extends BaseDialogActivity {

   /**
    * Local broadcast action that the receiver listens for; other code gets it through
    * Companion.getKillAction or getKillAction.
    */
   private static String killAudibleWarningAction = "KILL_AUDIBLE_WARNING";
   /**
    * Bundle key under which warningStopped survives activity recreation.
    */
   private static String audibleWarningStoppedKey = "KEY_AUDIBLE_WARNING_STOPPED";
   public static final Companion Companion = new Companion();
   private static final String TAG;

   /**
    * One player per activity instance; it is prepared in playWarningSound and released in
    * onDestroy.
    */
   private final MediaPlayer mediaPlayer = new MediaPlayer();
   /**
    * The receiver holds this activity so it can stop the player, set the flag and finish.
    */
   private final StopWarningReceiver receiver = new StopWarningReceiver(this);
   /**
    * Set to true only through setWarningStopped when the kill broadcast arrives; restored in
    * onCreate.
    */
   private boolean warningStopped;

   private void playWarningSound() {
      try {
         // Builds an android.resource URI from the package name and the raw resource id of the
         // warning sound.
         mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + RawIds.hos_warning_sound));
         mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
         // Looping means the sound keeps playing until it is stopped or the player is released.
         mediaPlayer.setLooping(true);
         mediaPlayer.prepare();
         // The player is always prepared, but it starts only when there is no current session or
         // the session does not suppress sound; otherwise the dialog stays silent.
         if (getAppComponent().getAppState().getCurrentSession() == null
               || !getAppComponent().getAppUtils().shouldSuppressSound(getAppComponent().getAppState().getCurrentSession()))
            mediaPlayer.start();
      } catch (IOException e) {
         // A failed setup is only logged, and the dialog is still shown without sound.
         Log.e(TAG, "Error playing audible warning", e);
      }
   }

   private void showNotification() {
      Intent notificationIntent = new Intent(this, StartMainActivity.class);
      // Clear-top plus single-top brings an existing StartMainActivity forward instead of stacking
      // a new one, and the task is kept out of recents.
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP |
            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      DateTime now = DateTime.now();
      // The request code is the milliseconds elapsed in the current day, and FLAG_CANCEL_CURRENT
      // cancels any earlier PendingIntent that has the same request code.
      PendingIntent intent = PendingIntent.getActivity(this, now.getMillisOfDay(), notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT);

      String message = getString(StringRes.warning_not_logged_in);

      androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(
            this, "vt_service_channel");
      builder.setWhen(System.currentTimeMillis());
      builder.setContentTitle(getString(StringRes.app_name));
      builder.setSmallIcon(DrawableRes.ic_account_alert_white_24dp);
      builder.setContentText((CharSequence) message);
      builder.setContentIntent(intent);
      androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
      style.bigText(message);
      builder.setStyle(style);
      builder.setAutoCancel(true);
      // This replaces the channel id passed to the builder constructor, so the notification is
      // posted on "NotLoggedInNotification".
      builder.setChannelId("NotLoggedInNotification");
      Notification notification = builder.build();
      // Because the id is fixed, each new notification replaces the previous one instead of adding
      // another.
      NotificationManagerCompat.from(this).notify(15415, notification);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Restoring the flag here, before playWarningSound is reached, stops a recreated dialog from
      // sounding again.
      if (savedInstanceState != null) warningStopped = savedInstanceState.getBoolean(audibleWarningStoppedKey);

      setTitle(getString(StringRes.warning));

      final String message = getString(StringRes.warning_not_logged_in);
      setMessage(message);

      String positiveButtonText = getString(StringRes.ok);
      setPositiveButton(positiveButtonText, 4);

      // The dialog cannot be dismissed by tapping outside it; only a button or the kill broadcast
      // closes it.
      setFinishOnTouchOutside(false);

      // The notification is posted on every onCreate, including after recreation.
      showNotification();

      if (!warningStopped)
         playWarningSound();

      // The receiver is registered only after the sound has started, so a kill broadcast sent
      // before this point is not received.
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(killAudibleWarningAction));
   }

   @Override
   protected void onDestroy() {
      // release stops playback and frees the player's resources. The unregister pairs with the
      // registration in onCreate.
      mediaPlayer.release();
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      super.onDestroy();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Stores the flag so onCreate can restore it.
      if (outState != null) outState.putBoolean(audibleWarningStoppedKey, warningStopped);
   }

   @Override
   protected void onDialogButtonClick(View v, DialogButton which) {
      switch (which) {
         case POSITIVE:
            // Opens the main activity with the same flags as the notification intent, then
            // finishes; the player is released in onDestroy.
            Intent intent = new Intent(this, StartMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                  | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            finish();
            break;
         default:
            // Buttons other than POSITIVE are left to the base dialog.
            super.onDialogButtonClick(v, which);
            break;
      }
   }

   /**
    * Holds a single instance created in the static field and exposes the kill action string.
    */
   public static final class Companion {
      public final String getKillAction() {
         return NotLoggedInDialogActivity.getKillAction();
      }

      private Companion() {
      }

   }

   /**
    * Static accessor that gives StopWarningReceiver access to the private player.
    */
   public static final MediaPlayer getMediaPlayer(NotLoggedInDialogActivity activity) {
      return activity.mediaPlayer;
   }

   /**
    * Static setter that StopWarningReceiver uses to mark the warning as stopped.
    */
   public static final void setWarningStopped(NotLoggedInDialogActivity activity, boolean warningStopped) {
      activity.warningStopped = warningStopped;
   }

   public static final String getKillAction() {
      return killAudibleWarningAction;
   }

   static {
      // These assignments repeat the field initializers with the same strings; TAG is set only
      // here, from the class's simple name.
      killAudibleWarningAction = "KILL_AUDIBLE_WARNING";
      audibleWarningStoppedKey = "KEY_AUDIBLE_WARNING_STOPPED";

      TAG = NotLoggedInDialogActivity.class.getSimpleName();
   }
}
