/*
 * Full-screen lock screen that shows the time left until the next violation reported by the user
 * session's HOS algorithm, with off-road and toll-road checkboxes and up to three buttons.
 * onCreate loads preferences, applies the theme and binds the views. It then sets each control's
 * visibility from account, device, build and session state, fills the timer once, and posts
 * timerUpdater after one second and dimScreenRunnable after fifteen. Touches restore brightness
 * and restart the dim delay, back presses are ignored, and a local "finish_lock_screen" broadcast
 * reaches finishReceiver. onDestroy drops every pending handler callback and unregisters that
 * receiver.
 */
package com.solnonia.drivertraq.lock_screen;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.mobile.app.R;
import app.dialogs.ConfirmationDialog;
import app.event.VbusDataEvent;

import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.BaseActivity;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.TimeFormatter;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public final class LockScreenWarningActivity extends BaseActivity {
   public static final Companion Companion = new Companion(null);
   private HosAccountProperties acctPropUtils;
   private CheckBox cbOffRoad;
   private CheckBox cbTollRoad;
   private ImageView countryFlag;
   private VtDevicePreferences devicePrefs;
   private final Function0<Unit> dimScreenAction = new DimScreenFunction(this);
   /**
    * dimScreenRunnable wraps dimScreenAction and stays the same instance for the activity's whole
    * life, so onTouchEvent can cancel exactly the callback it posted earlier.
    */
   private final Runnable dimScreenRunnable = new CallbackRunnable(this.dimScreenAction);
   private BroadcastReceiver finishReceiver = new LockScreenCloseReceiver(this);
   private final PeriodFormatter durationFormatter;
   /**
    * Created in onCreate; the timer and dim callbacks are posted to it.
    */
   private Handler handler;
   /**
    * Loaded from the user prefs' isOffRoad value. While true it picks the on-road dialog wording,
    * checks cbOffRoad and disables cbTollRoad.
    */
   private boolean isOnRoad;
   /**
    * Loaded from the user prefs. While true it picks the end-toll-road message, checks cbTollRoad
    * and disables cbOffRoad.
    */
   private boolean isTollRoad;
   private final Duration screenBrightnessTimeout;
   private final Duration timerInterval;
   private TextView timerMessage;
   private TextView timerTimeLeft;
   private TextView timerTitle;
   private final RefreshTimerTask timerUpdater;
   private final String TAG;
   /**
    * Maps a DrivingRuleType to the string resource id used as the timer title.
    */
   private final DrivingRuleWarningMap drivingRuleTitles;

   public LockScreenWarningActivity() {
      // Builds a seconds-only formatter that prints the seconds field padded to two digits with an
      // "s" suffix, so a period of 7 seconds prints "07s". It is used only for durations under one
      // minute.
      PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
      builder.printZeroAlways();
      builder.minimumPrintedDigits(2);
      builder.appendSeconds();
      builder.appendSuffix("s");
      this.durationFormatter = builder.toFormatter();
      this.timerUpdater = new RefreshTimerTask(this);
      this.TAG = LockScreenWarningActivity.class.getSimpleName();
      // The screen dims after fifteen seconds without a touch, and the timer views refresh every
      // second.
      this.screenBrightnessTimeout = Duration.standardSeconds(15L);
      this.timerInterval = Duration.standardSeconds(1L);
      this.drivingRuleTitles = new DrivingRuleWarningMap();
   }

   /**
    * These static accessors only read and write the private fields and call the private methods,
    * so code outside this class can drive the screen; they add no logic.
    */
   public static final CheckBox getOffRoadCheckBox(LockScreenWarningActivity activity) {
      return activity.cbOffRoad;
   }

   public static final CheckBox getTollRoadCheckBox(LockScreenWarningActivity activity) {
      return activity.cbTollRoad;
   }

   public static final Handler getHandler(LockScreenWarningActivity activity) {
      return activity.handler;
   }

   public static final Duration getTimerInterval(LockScreenWarningActivity activity) {
      return activity.timerInterval;
   }

   public static final String getTag(LockScreenWarningActivity activity) {
      return activity.TAG;
   }

   public static final boolean isOnRoadState(LockScreenWarningActivity activity) {
      return activity.isOnRoad;
   }

   public static final boolean isTollRoadState(LockScreenWarningActivity activity) {
      return activity.isTollRoad;
   }

   public static final void setOnRoad(LockScreenWarningActivity activity, boolean isOnRoad) {
      activity.isOnRoad = isOnRoad;
   }

   public static final void setScreenBrightness(LockScreenWarningActivity activity, float screenBrightness) {
      activity.applyScreenBrightness(screenBrightness);
   }

   public static final void setTollRoad(LockScreenWarningActivity activity, boolean isTollRoad) {
      activity.isTollRoad = isTollRoad;
   }

   public static final void triggerOffRoadConfirmation(LockScreenWarningActivity activity) {
      activity.showOffRoadConfirmation();
   }

   public static final void triggerTimerUpdate(LockScreenWarningActivity activity) {
      activity.updateTimerViews();
   }

   public static final void triggerTollRoadConfirmation(LockScreenWarningActivity activity) {
      activity.showTollRoadConfirmation();
   }

   /**
    * Brightness is a window override from 0 to 1, where -1 means follow the system setting; the
    * change only applies once the edited attributes go back through setAttributes.
    */
   private final void applyScreenBrightness(float screenBrightness) {
      Window window = this.getWindow();
      WindowManager.LayoutParams attrs = window.getAttributes();
      attrs.screenBrightness = screenBrightness;
      window = this.getWindow();
      window.setAttributes(attrs);
   }

   private final void applyTheme() {
      // 1 keeps the day theme; 0 lets the theme switch between day and night automatically
      if (!this.devicePrefs.isDayNightModeAutoEnabled()) {
         AppCompatDelegate.setDefaultNightMode(1);
      } else {
         AppCompatDelegate.setDefaultNightMode(0);
      }

      // Both resource ids come from the device preferences, which must already be loaded. The font
      // style is applied over the theme with force set, so its values replace the theme's.
      int themeId = this.devicePrefs.getThemeResId();
      int fontStyleId = this.devicePrefs.getFontStyleResId();
      this.setTheme(themeId);
      this.getTheme().applyStyle(fontStyleId, true);
   }

   private final void showOffRoadConfirmation() {
      // The wording follows isOnRoad: when it is true the title and message are the on-road
      // strings, otherwise the off-road ones. The user's answer goes to PrimaryModeDialogListener,
      // and the tag names the dialog in the fragment manager.
      String title = this.getString(this.isOnRoad ? R.string.on_road : R.string.scd_off_road);
      String msg = this.getString(this.isOnRoad ? R.string.on_road_confirmation_message : R.string.off_road_confirmation_message);
      ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
      ConfirmationDialog confirmationDialog = ConfirmationDialog.Factory.newInstance(title, msg, (android.os.Bundle) null);
      confirmationDialog.setListener(new PrimaryModeDialogListener(this));
      confirmationDialog.show(this.getSupportFragmentManager(), "OffOnRoadConfirmation");
   }

   private final void showTollRoadConfirmation() {
      String title = this.getString(R.string.toll_road);
      // The title is fixed. The message asks to end toll road when isTollRoad is true and to start
      // it otherwise, and the answer goes to SecondaryModeDialogListener.
      String msg = this.getString(this.isTollRoad ? R.string.end_toll_road_confirmation_message : R.string.start_toll_road_confirmation_message);
      ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
      ConfirmationDialog confirmationDialog = ConfirmationDialog.Factory.newInstance(title, msg, (android.os.Bundle) null);
      confirmationDialog.setListener(new SecondaryModeDialogListener(this));
      confirmationDialog.show(this.getSupportFragmentManager(), "TollRoadConfirmation");
   }

   private final void updateTimerViews() {
      // The next violation is read fresh on each refresh, so the countdown follows the live HOS
      // state.
      IDriverViolation nextDOTViolation = this.getUserSession().getHosAlgorithm().getFirstHistory().getNextViolation();
      if (nextDOTViolation != null) {
         org.joda.time.base.AbstractInstant violationTime = nextDOTViolation.getViolationTime();
         DrivingRuleType drivingRuleType = nextDOTViolation.getDrivingRuleType();
         // drivingRuleTitles must hold a string resource id for every rule type a violation can
         // carry, because the looked-up value is cast to Number and unboxed at once.
         Object titleRes = this.drivingRuleTitles.get(drivingRuleType);
         this.timerTitle.setText(this.getString(((Number) titleRes).intValue()));
         Duration timeToViolation;
         // A violation time already in the past clamps to zero instead of giving a negative span.
         // For example, 30 s ahead prints "30s" through the seconds formatter, while 90 s ahead,
         // or a time already past, goes through the hours-minutes-seconds format.
         if (violationTime.isBeforeNow()) {
            timeToViolation = Duration.ZERO;
         } else {
            timeToViolation = new Duration(DateTime.now(), violationTime);
         }

         // Under a minute left, show seconds only
         if (timeToViolation.isLongerThan(Duration.ZERO) && timeToViolation.isShorterThan(Duration.standardMinutes(1L))) {
            this.timerTimeLeft.setText(this.durationFormatter.print(timeToViolation.toPeriod()));
         } else {
            TimeFormatter timeFormatter = TimeFormatter.instance;
            this.timerTimeLeft.setText(TimeFormatter.formatDurationHms(timeFormatter, timeToViolation, false, 2, null));
         }

         this.timerMessage.setText(this.getString(R.string.lsw_default_warning_msg));
      } else {
         // With no upcoming violation, the time left shows a zero duration, the title is blanked
         // and the no-violation message is shown.
         TimeFormatter timeFormatter = TimeFormatter.instance;
         Duration zero = Duration.ZERO;
         this.timerTimeLeft.setText(TimeFormatter.formatDurationHms(timeFormatter, zero, false, 2, null));
         this.timerTitle.setText("");
         this.timerMessage.setText(this.getString(R.string.lsw_no_upcoming_violation_msg));
      }

      // Only USA and Canada set a flag; any other country leaves the image as it was.
      if (this.getUserPrefs().getCountry() == Country.USA) {
         this.countryFlag.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_us_flag, null));
      } else if (this.getUserPrefs().getCountry() == Country.Canada) {
         this.countryFlag.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_ca_flag, null));
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Account properties and device preferences are loaded first because applyTheme and the
      // visibility checks below read them.
      this.acctPropUtils = this.getAppComponent().getAccountPropertyUtil();
      this.devicePrefs = this.getAppComponent().getDevicePrefs();
      this.isOnRoad = this.getUserPrefs().isOffRoad();
      this.isTollRoad = this.getUserPrefs().isTollRoad();
      // The theme, the window feature and the fullscreen flag must all be in place before
      // setContentView; requestWindowFeature fails once content has been set.
      this.applyTheme();
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(R.layout.dialog_lock_screen);
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.hide();
      }

      // All three buttons get listeners here whatever their visibility, which is decided further
      // down.
      Button positive = (Button) this.findViewById(R.id.standardPositiveBtn);
      Button negative = (Button) this.findViewById(R.id.standardCancelBtn);
      Button neutral = (Button) this.findViewById(R.id.standardNeutralBtn);
      positive.setOnClickListener(new DismissClickListener(this));
      negative.setOnClickListener(new PartnerAppLaunchListener(this));
      neutral.setOnClickListener(new SwitchDriverClickListener(this));
      this.timerTitle = (TextView) this.findViewById(R.id.warningTitle);
      this.timerTimeLeft = (TextView) this.findViewById(R.id.warningTimeLeft);
      this.timerMessage = (TextView) this.findViewById(R.id.warningMessage);
      this.cbOffRoad = (CheckBox) this.findViewById(R.id.cbOffRoad);
      this.cbTollRoad = (CheckBox) this.findViewById(R.id.cbTollRoad);
      this.countryFlag = (ImageView) this.findViewById(R.id.countryFlagIV);
      // The handler is created on the main thread, so the timer and dim callbacks posted to it run
      // on the UI thread.
      this.handler = new Handler();
      int visibility;
      // Each checkbox is shown only when the account property enables that mode.
      if (this.acctPropUtils.isOffRoad()) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      this.cbOffRoad.setVisibility(visibility);
      if (this.acctPropUtils.isTollRoad()) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      this.cbTollRoad.setVisibility(visibility);
      // Precondition: a sticky VbusDataEvent must already have been posted. getStickyEvent returns
      // null otherwise, and this call chain would throw.
      VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
      // The dismiss button is only offered in debug mode or with the simulated vbus device
      if (this.devicePrefs.isDebugMode() || Objects.equals(vbusData.getDeviceTypeLabel(), VbusDeviceType.Simulator.getLabel())) {
         positive.setVisibility(View.VISIBLE);
      } else {
         positive.setVisibility(View.GONE);
      }

      // The partner app button depends on a boolean build resource, not on account settings.
      if (this.getResources().getBoolean(R.bool.support_partner_app_navigation)) {
         negative.setText(this.getString(R.string.partner_app_navigation_fleet_btn));
         negative.setVisibility(View.VISIBLE);
      } else {
         negative.setVisibility(View.GONE);
      }

      // The neutral button appears only when there is more than one user session, for example a
      // driver and a co-driver.
      if (this.getAppState().getUserSessions().size() > 1) {
         neutral.setText(this.getString(R.string.lsw_access_codriver_logs_button_text));
         neutral.setVisibility(View.VISIBLE);
      } else {
         neutral.setVisibility(View.GONE);
      }

      // The views are filled once now so the screen shows values before the first refresh one
      // second later.
      this.updateTimerViews();
      this.handler.postDelayed(this.timerUpdater, this.timerInterval.getMillis());
      this.handler.postDelayed(this.dimScreenRunnable, this.screenBrightnessTimeout.getMillis());
      LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, new IntentFilter("finish_lock_screen"));
      // Checked states are set before the change listeners are attached, so restoring them fires
      // no listener. Each checkbox is disabled while the other mode is on, which keeps the two
      // modes exclusive.
      this.cbOffRoad.setChecked(this.isOnRoad);
      this.cbOffRoad.setEnabled(!this.isTollRoad);
      this.cbOffRoad.setOnClickListener(new FirstCheckboxClickListener(this));
      this.cbTollRoad.setChecked(this.isTollRoad);
      this.cbTollRoad.setEnabled(!this.isOnRoad);
      this.cbTollRoad.setOnClickListener(new SecondCheckboxClickListener(this));
      this.cbTollRoad.setOnCheckedChangeListener(new FirstCheckboxChangeListener(this));
      this.cbOffRoad.setOnCheckedChangeListener(new SecondCheckboxChangeListener(this));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // A null token removes every pending callback and message, which stops both the timer
      // refresh and the dim callback once the activity is gone.
      this.handler.removeCallbacksAndMessages(null);
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
   }

   @Override
   public void onBackPressed() {
      // Back navigation is disabled while the lock screen is shown
   }

   /**
    * This is called only for touches that no view in the layout consumed, so taps on the buttons
    * or checkboxes do not reach it.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Restore the system brightness and schedule dimming again
      this.applyScreenBrightness(-1.0F);
      // Removing the callback first leaves at most one dim callback pending, so the fifteen-second
      // delay restarts from this touch.
      this.handler.removeCallbacks(this.dimScreenRunnable);
      this.handler.postDelayed(this.dimScreenRunnable, this.screenBrightnessTimeout.getMillis());
      return super.onTouchEvent(event);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
