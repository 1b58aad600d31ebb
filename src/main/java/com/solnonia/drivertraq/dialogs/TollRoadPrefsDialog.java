/*
 * Modal dialog that shows hours-of-service clocks as five arc gauges, with off-road and toll-road
 * checkboxes, a co-driver button and an OK button. onCreateDialog binds the views, seeds both road
 * flags from user preferences and sets a one-second refresh interval for the base class, which
 * calls updateUI to recompute every gauge from the current daily. Checkbox and button taps go to
 * small listener classes that reach private state through the static accessors and open
 * confirmation dialogs. Lock-screen mode comes from the "is_lock" argument set by
 * Companion.newInstance. A local broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.DrawableRes;
import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.dialogs.ConfirmationDialog;
import app.event.VbusDataEvent;
import hos.rules.exemptions.HosExceptionChecks;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.circularprogressbar.ArcProgress;
import com.solnonia.vtlib.model.impl.TriSpan;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.util.HistoryUtils;
import com.solnonia.vtlib.util.TimeRemainingDialog;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Modal dialog that displays time remaining and off road.
 */
public class TollRoadPrefsDialog extends TimeRemainingDialog {
    /**
     * onStart compares the tag against the same literal as the locked tag below; under any other
     * tag the country flag is hidden.
     */
    public static final String TAG_TIME_REMAINING_CLOCKS_DIALOG = "TimeRemainingClocks";
    public static final String TAG_LOCKED_TIME_REMAINING_CLOCKS_DIALOG = "LockedTimeRemainingClocks";

    /**
     * Shared factory holder; newInstance is the way to build the dialog with its lock-screen
     * argument.
     */
    public static final Companion Companion = new Companion(null);
    private HashMap _$_findViewCache;

    private VtDevicePreferences devicePrefs;
    private ArcProgress breakAP;
    private ArcProgress cycleAP;
    private ArcProgress driveAP;
    private ArcProgress dutyAP;
    private ArcProgress shiftAP;
    private CheckBox cbOffRoad;
    private CheckBox cbTollRoad;
    private ImageView countryFlag;
    private Button coDriverLogsBtn;
    private Button okBtn;
    /**
     * Both flags are seeded from user preferences in onCreateDialog and read when choosing
     * confirmation text; the listener classes change them through the static setters.
     */
    private boolean isOffRoad;
    private boolean isTollRoad;
    /**
     * Listens for the "finish_lock_screen" local broadcast while the fragment exists.
     */
    private BroadcastReceiver finishLockScreen = new LockedClocksReceiver(this);

    @Override
    public void updateUI() {
        super.updateUI();

        DateTime now = DateTime.now();
        IDriverDaily currentDaily = getHosAlg().getDailyAt(now);

        HosExceptionChecks hosEx = new HosExceptionChecks(currentDaily, getHosAlg().getCountry());

        // The break gauge shows only when on-duty time remains; its state is still set further
        // down even while hidden.
        boolean breaksEnabled = hosEx.hasOnDutyTimeRemaining();
        breakAP.setVisibility(breaksEnabled ? View.VISIBLE : View.GONE);

        boolean cycleEnabled = hosEx.isOilFieldExempt();
        cycleAP.setVisibility(cycleEnabled ? View.VISIBLE : View.GONE);

        // The duty gauge is shown for Canada only, whatever country the HOS algorithm uses.
        boolean dutyEnabled = getUserPrefs().getCountry() == Country.Canada;
        dutyAP.setVisibility(dutyEnabled ? View.VISIBLE : View.GONE);

        TriSpan personalUseSpan = getHosAlg().getPersonalUseSpan(now, currentDaily);
        updateArcProgress(cycleAP, personalUseSpan.getLimit(), personalUseSpan.getLeft(), "", false);

        TriSpan onDutySpan = getHosAlg().getOnDutySpan(now, currentDaily);
        // Each later gauge takes the minimum over more spans, so it can never show more than the
        // tighter limit. Example: personal-use left 5h and on-duty left 3h gives a shift reading
        // of 3h.
        Duration shiftLimit = DateTimeUtils.minOfAll(personalUseSpan.getLimit(), onDutySpan.getLimit());
        Duration shiftLeft = DateTimeUtils.minOfAll(personalUseSpan.getLeft(), onDutySpan.getLeft());
        updateArcProgress(shiftAP, shiftLimit, shiftLeft, "", false);

        TriSpan drivingSpan = getHosAlg().getDrivingSpan(now, currentDaily);
        // Adds the driving span to the minimum; the result is drawn on the duty gauge.
        Duration driveLimit = DateTimeUtils.minOfAll(personalUseSpan.getLimit(), onDutySpan.getLimit(), drivingSpan.getLimit());
        Duration driveLeft = DateTimeUtils.minOfAll(personalUseSpan.getLeft(), onDutySpan.getLeft(), drivingSpan.getLeft());
        updateArcProgress(dutyAP, driveLimit, driveLeft, "", false);

        TriSpan sbSpan = getHosAlg().getSleeperSpan(now, currentDaily);
        // Adds the sleeper span as a fourth bound; the result is drawn on the drive gauge.
        Duration driveLeftShift = DateTimeUtils.minOfAll(personalUseSpan.getLimit(), onDutySpan.getLimit(), drivingSpan.getLimit(), sbSpan.getLimit());
        Duration driveLeftLeft = DateTimeUtils.minOfAll(personalUseSpan.getLeft(), onDutySpan.getLeft(), drivingSpan.getLeft(), sbSpan.getLeft());
        updateArcProgress(driveAP, driveLeftShift, driveLeftLeft, "", false);

        EventType currentEventType = getHosAlgUpdateManager().getHosAlgorithm().getFirstHistory().getEventType();
        int currentState;
        // Off duty, sleeper and waiting at site map to state 0; every other event type maps to 1.
        switch (currentEventType) {
            case OffDuty:
            case Sleeper:
            case WaitingAtSite:
                currentState = 0;
                break;

            default:
                currentState = 1;
        }

        breakAP.setState(currentState);
        if (breaksEnabled) {
            updateBreakProgress(now, currentDaily);
        }

        // Only the USA and Canada change the flag; for any other country it keeps its previous
        // image.
        if (getUserPrefs().getCountry() == Country.USA)
            countryFlag.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableRes.ic_us_flag, null));
        else if (getUserPrefs().getCountry() == Country.Canada)
            countryFlag.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableRes.ic_ca_flag, null));
    }

    /**
     * These static accessors let the listener classes read and write the private checkboxes and
     * flags.
     */
    public static final CheckBox getCbOffRoad(TollRoadPrefsDialog dialog) {
        return dialog.cbOffRoad;
    }

    public static final boolean isOffRoad(TollRoadPrefsDialog dialog) {
        return dialog.isOffRoad;
    }

    public static final void setOffRoad(TollRoadPrefsDialog dialog, boolean isOffRoad) {
        dialog.isOffRoad = isOffRoad;
    }

    public static final void triggerOffRoadConfirmation(TollRoadPrefsDialog dialog) {
        // Opens the off-road/on-road confirmation.
        dialog.scheduleUiUpdate();
    }

    private final void scheduleUiUpdate() {
        // When already off road the dialog asks to go back on road; otherwise it asks to go off
        // road. ToggleEventChoiceListener handles the answer.
        String title = this.getString(this.isOffRoad ? StringRes.on_road : StringRes.scd_off_road);
        String message = this.getString(this.isOffRoad ? StringRes.on_road_confirmation_message : StringRes.off_road_confirmation_message);
        ConfirmationDialog confirmDialog =
                ConfirmationDialog.Factory.newInstance(title, message, (android.os.Bundle) null);
        confirmDialog.setListener(new ToggleEventChoiceListener(this));
        confirmDialog.show(this.requireFragmentManager(), "OffOnRoadConfirmation");
    }

    public static final CheckBox getCbTollRoad(TollRoadPrefsDialog dialog) {
        return dialog.cbTollRoad;
    }

    public static final boolean isTollRoad(TollRoadPrefsDialog dialog) {
        return dialog.isTollRoad;
    }

    public static final void setTollRoad(TollRoadPrefsDialog dialog, boolean isTollRoad) {
        dialog.isTollRoad = isTollRoad;
    }

    public static final void triggerTollRoadConfirmation(TollRoadPrefsDialog dialog) {
        // Opens the toll-road confirmation.
        dialog.cancelUiUpdates();
    }

    private final void cancelUiUpdates() {
        String title = this.getString(StringRes.toll_road);
        // The title is fixed; the message asks to end the toll road when one is active, else to
        // start one.
        String message = this.getString(this.isTollRoad ? StringRes.end_toll_road_confirmation_message : StringRes.start_toll_road_confirmation_message);
        ConfirmationDialog confirmDialog =
                ConfirmationDialog.Factory.newInstance(title, message, (android.os.Bundle) null);
        confirmDialog.setListener(new TogglePrefsDialogListener(this));
        confirmDialog.show(this.requireFragmentManager(), "TollRoadConfirmation");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // devicePrefs must be set here, since onCreateDialog reads it on the lock screen and runs
        // after onCreate.
        VtDevicePreferences preferences = this.getAppComponent().getDevicePrefs();
        this.devicePrefs = preferences;
        LocalBroadcastManager.getInstance(this.getAppContext()).registerReceiver(this.finishLockScreen, new IntentFilter("finish_lock_screen"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = this.requireActivity();
        View root = activity.getLayoutInflater().inflate(LayoutRes.dialog_time_remaining_clocks, null);
        Bundle arguments = this.getArguments();
        // With no arguments the dialog is treated as not on the lock screen.
        boolean isLockScreen = arguments != null && arguments.getBoolean("is_lock");
        this.isOffRoad = this.getUserPrefs().isOffRoad();
        this.isTollRoad = this.getUserPrefs().isTollRoad();
        View bap = root.findViewById(IdRes.break_arcprogress);
        this.breakAP = (ArcProgress) bap;
        View arcView = root.findViewById(IdRes.cycle_arcprogress);
        this.cycleAP = (ArcProgress) arcView;
        arcView = root.findViewById(IdRes.drive_arcprogress);
        this.driveAP = (ArcProgress) arcView;
        arcView = root.findViewById(IdRes.duty_arcprogress);
        this.dutyAP = (ArcProgress) arcView;
        arcView = root.findViewById(IdRes.shift_arcprogress);
        this.shiftAP = (ArcProgress) arcView;
        // The wrapper for the road checkboxes is visible only on the lock screen.
        LinearLayout iftaRoot = (LinearLayout) root.findViewById(IdRes.iftaFieldsWrapper);

        View fieldView = root.findViewById(IdRes.cbOffRoad);
        this.cbOffRoad = (CheckBox) fieldView;
        fieldView = root.findViewById(IdRes.cbTollRoad);
        this.cbTollRoad = (CheckBox) fieldView;
        fieldView = root.findViewById(IdRes.countryFlagIV);
        this.countryFlag = (ImageView) fieldView;

        fieldView = root.findViewById(IdRes.coDriverLogsBtn);
        this.coDriverLogsBtn = (Button) fieldView;
        fieldView = root.findViewById(IdRes.okBtn);
        this.okBtn = (Button) fieldView;

        // The base class redraws through updateUI once per second.
        Duration interval = Duration.standardSeconds(1L);
        this.setUiUpdateInterval(interval);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        // The latest sticky VbusDataEvent supplies the device label used to detect the simulator.
        VbusData data = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        // The co-driver button gets a listener only with more than one logged-in session; with one
        // or none it is hidden.
        if (this.getAppState().getLoggedInSessions().size() > 1) {
            root.findViewById(IdRes.coDriverLogsBtn).setOnClickListener(new SwitchDriverClickListener(this));
        } else {
            View coDriverView = root.findViewById(IdRes.coDriverLogsBtn);
            coDriverView.setVisibility(View.GONE);
        }

        // On the lock screen the OK button stays only in debug mode or with the simulator.
        okButtonSetup: {
            if (isLockScreen) {
                VtDevicePreferences prefs = this.devicePrefs;
                if (!prefs.isDebugMode() && !Intrinsics.areEqual(data.getDeviceLabel(), VbusDeviceType.Simulator.getLabel())) {
                    View okView = root.findViewById(IdRes.okBtn);
                    okView.setVisibility(View.GONE);
                    // Leaving the labeled block skips the dismiss listener, so the hidden OK
                    // button gets none here.
                    break okButtonSetup;
                }
            }

            root.findViewById(IdRes.okBtn).setOnClickListener(new LockedDismissListener(this));
        }

        // A view holds one click listener, so these calls replace any set above: OK ends with
        // LockedCancelListener and the co-driver button with SwitchDriverTapListener.
        Button button = this.okBtn;
        button.setOnClickListener(new LockedCancelListener(this));
        button = this.coDriverLogsBtn;
        button.setOnClickListener(new SwitchDriverTapListener(this));
        iftaRoot.setVisibility(isLockScreen ? View.VISIBLE : View.GONE);
        CheckBox checkBox = this.cbOffRoad;
        // Each road checkbox is shown only when its account property enables it.
        checkBox.setVisibility(this.getAcctPropUtils().isOffRoadEnabled() ? View.VISIBLE : View.GONE);
        checkBox = this.cbTollRoad;
        checkBox.setVisibility(this.getAcctPropUtils().isTollRoadEnabled() ? View.VISIBLE : View.GONE);
        checkBox = this.cbOffRoad;
        // Each checkbox is disabled while the other flag is set. Example: with isTollRoad true,
        // the off-road box keeps its state but cannot be tapped.
        checkBox.setChecked(this.isOffRoad);
        checkBox = this.cbOffRoad;
        checkBox.setEnabled(!this.isTollRoad);
        checkBox = this.cbOffRoad;
        checkBox.setOnClickListener(new OffRoadToggleListener(this));
        checkBox = this.cbTollRoad;
        checkBox.setChecked(this.isTollRoad);
        checkBox = this.cbTollRoad;
        checkBox.setEnabled(!this.isOffRoad);
        checkBox = this.cbTollRoad;
        checkBox.setOnClickListener(new TollRoadToggleListener(this));
        checkBox = this.cbTollRoad;
        // The check-change listeners are crossed: toll-road changes go to OffRoadEnableListener,
        // off-road changes to TollRoadEnableListener.
        checkBox.setOnCheckedChangeListener(new OffRoadEnableListener(this));
        checkBox = this.cbOffRoad;
        checkBox.setOnCheckedChangeListener(new TollRoadEnableListener(this));
        AlertDialog dialog = builder.create();
        // Zero spacing lets the custom layout fill the dialog without the default inset.
        dialog.setView(root, 0, 0, 0, 0);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(this.getAppContext()).unregisterReceiver(this.finishLockScreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateDialog, so countryFlag is bound by now; only the locked tag
        // keeps the flag visible.
        if (!Intrinsics.areEqual(this.getTag(), "LockedTimeRemainingClocks")) {
            ImageView flag = this.countryFlag;
            flag.setVisibility(View.GONE);
        }

    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown and empties the view cache if one exists.
        this._$_clearFindViewByIdCache();
    }

    /**
     * Fills the break gauge from one of two spans. With a break pending it shows the previous span
     * with the "time left" caption; otherwise the off-duty span with the "till" caption. Remaining
     * time is clamped at zero, so 10 minutes overdue shows 0.
     */
    private final void updateBreakProgress(DateTime now, IDriverDaily currentDaily) {
        Duration breakMaxDuration;
        Duration breakLeftDuration;
        if (HistoryUtils.Companion.isBreakPending(getHosAlgUpdateManager().getHosAlgorithm())) {
            TriSpan breakSpan = getHosAlg().getPreviousSpan(now);

            ArcProgress arcProgress = breakAP;
            breakMaxDuration = breakSpan.getLimit();
            breakLeftDuration = DateTimeUtils.maxOf(breakSpan.getLeft(), Duration.ZERO);
            String subDescription = getResources().getString(StringRes.apc_break_time_left_bottom_sub_text);

            updateArcProgress(arcProgress, breakMaxDuration, breakLeftDuration, subDescription, false);
        } else {
            TriSpan offDutySpan = getHosAlg().getOffDutySpan(now, currentDaily);

            ArcProgress arcProgress = breakAP;
            breakMaxDuration = offDutySpan.getLimit();
            breakLeftDuration = DateTimeUtils.maxOf(offDutySpan.getLeft(), Duration.ZERO);
            String subDescription = getResources().getString(StringRes.apc_break_time_till_bottom_sub_text);

            updateArcProgress(arcProgress, breakMaxDuration, breakLeftDuration, subDescription, false);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * On the lock screen the dialog is not cancelable, so back presses and outside taps do not
         * close it.
         */
        public final TollRoadPrefsDialog newInstance(boolean isLockScreen) {
            Bundle args = new Bundle();
            args.putBoolean("is_lock", isLockScreen);
            TollRoadPrefsDialog dialog = new TollRoadPrefsDialog();
            dialog.setArguments(args);
            if (isLockScreen) {
                dialog.setCancelable(false);
            }

            return dialog;
        }

        /**
         * Lets the static field above create the instance with a null marker while the no-argument
         * constructor stays private.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
