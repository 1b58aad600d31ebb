package com.solnonia.vtlib.util;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.R;
import app.StringRes;
import app.dialogs.AlertDialogFragment;
import app.event.ConnectionStatusEvent;
import app.event.VbusDataEvent;
import app.vbus.dialog.VbusConnectionDialog;

import com.solnonia.drivertraq.dialogs.TollRoadPrefsDialog;
import com.solnonia.drivertraq.dialogs.VbusDeviceInfoDialog;
import com.solnonia.drivertraq.lock_screen.LockScreenWarningActivity;
import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.compliance_tests.MalfunctionListActivity;
import com.solnonia.vtlib.compliance_tests.MalfunctionNotifier;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.LockScreenStyle;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.vbus.utils.VbusDisconnectedBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the logged-in screens. On top of BaseActivity it registers the screen on the EventBus,
 * shows the vehicle bus disconnected bar and the personal use / yard moves bar, raises the lock
 * screen while the vehicle moves, follows the day/night mode, reports uncleared malfunctions and
 * diagnostics, and logs the driver out when the user is deactivated.
 */
public abstract class VtActivity extends BaseActivity {
    final String TAG = getClass().getSimpleName();
    MalfunctionNotifier malUtil;
    /**
     * Set by HasPendingRequestsConsumer each time the HOS algorithm changes.
     */
    boolean hasPendingRequests;
    MenuItem menuDiagnosticIndicator;
    MenuItem menuMalfunctionIndicator;

    private final ActiveUserObserver activeUserObserver = new ActiveUserObserver(this, new Handler());
    private final PreferenceChangeHandler userPrefListener = new PreferenceChangeHandler(this);
    private final HosAlgChangeListener hosAlgChangeListener = new HosAlgChangeListener(this);
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable stationaryTimer;
    private VbusDisconnectedBar vbusBar;
    private boolean vbusBarShown;
    private YardMoveNotificationBar yardMoveBar;
    private boolean lockScreenShown;
    /**
     * Speed, in km/h, from which the lock screen is shown.
     */
    private double lockScreenSpeedThreshold;

    public static final VtDevicePreferences getDevicePrefs(VtActivity activity) {
        return activity.getAppComponent().getDevicePrefs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        malUtil = new MalfunctionNotifier();
        updateLockScreenSpeedThreshold();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A screen whose lock screen covers it keeps listening, so that the vehicle stopping takes the
     * lock screen down.
     */
    @Override
    protected void onStop() {
        if (!lockScreenShown) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getUserSession() == null) {
            return;
        }
        getContentResolver().registerContentObserver(VtContract.UserTable.accessor.getUri(), true, activeUserObserver);
        getUserPrefs().addChangeListener(userPrefListener);
        getUserSession().getHosAlgUpdateManager().addListener(hosAlgChangeListener);
        // The screen in front shows the vehicle bus prompts, also those of the partner API's receivers.
        VbusConnectionDialog.Companion.getInstance().withFragmentManager(getSupportFragmentManager());
        // The day/night theme is checked again every minute while automatic mode is on.
        disposables.add(Observable.interval(1L, TimeUnit.MINUTES)
                .filter(new DayNightAutoFilter<Long>(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DayNightThemeUpdater<Long>(this)));
        checkUserIsActive();
        checkAndUpdateDayNightTheme();
        hosAlgChangeListener.onHosAlgChanged(getHosAlg());
        checkUnclearedMalfunctions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getUserSession() == null) {
            return;
        }
        getContentResolver().unregisterContentObserver(activeUserObserver);
        getUserPrefs().removeChangeListener(userPrefListener);
        getUserSession().getHosAlgUpdateManager().removeListener(hosAlgChangeListener);
        disposables.clear();
        if (stationaryTimer != null) {
            stationaryTimer.dispose();
            stationaryTimer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.vbus_connection_indicator) {
            ConnectionStatusEvent event = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class);
            if (event != null && event.getConnectionStatus().isConnected()) {
                VbusDeviceInfoDialog.Companion.newInstance(getAppState().getSelectedAsset()).show(getSupportFragmentManager(), "VbusDeviceInfoDialog");
            } else if (event != null && !event.getConnectionStatus().isDisconnected()) {
                new ProgressDialogClickListener(this).onClick(null);
            } else {
                connectToVbusDevice();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Also shows the bar that offers to connect while the selected vehicle's bus is disconnected.
     */
    @Override
    protected void showVbusConnectionBar() {
        super.showVbusConnectionBar();
        vbusBarShown = true;
        updateVbusBar();
    }

    private void updateVbusBar() {
        if (!vbusBarShown) {
            return;
        }
        IAsset asset = getAppState().getSelectedAsset();
        ConnectionStatusEvent event = EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class);
        boolean disconnected = event == null || event.getConnectionStatus() == ConnectionStatus.DISCONNECTED;
        boolean hasBus = asset != null && EquipmentUtil.defaults.getVbusService(asset) != VbusDeviceType.NONE;
        if (vbusBar == null) {
            if (!(disconnected && hasBus)) {
                return;
            }
            vbusBar = new VbusDisconnectedBar(this, null);
            vbusBar.setListener(new ConnectVbusAction(this));
            ((ViewGroup) findViewById(android.R.id.content)).addView(vbusBar);
        }
        if (disconnected && hasBus) {
            vbusBar.show();
        } else {
            vbusBar.hide();
        }
    }

    /**
     * Starts the connection to the selected vehicle's bus; without a selected vehicle the driver
     * is asked to select one first.
     */
    void connectToVbusDevice() {
        IAsset asset = getAppState().getSelectedAsset();
        if (asset == null) {
            AlertDialogFragment dialog = AlertDialogFragment.Companion.newInstance(getString(StringRes.vbus_connection_failed_message),
                    getString(StringRes.error_vbus_connection_failed_due_no_selected_vehicle), getString(StringRes.ok), null);
            dialog.setListener(new SwitchTruckDialogListener(this));
            dialog.show(getSupportFragmentManager(), "SelectTruckDialog");
            return;
        }
        VbusConnectionDialog.Companion.getInstance().withFragmentManager(getSupportFragmentManager()).startConnection(this, asset);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ConnectionStatusEvent event) {
        updateVbusBar();
        // Without a bus connection nothing reports the vehicle stopping, so the lock screen goes.
        if (event.getConnectionStatus().isDisconnected() && lockScreenShown) {
            disposables.add(Observable.timer(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LockScreenDisabler<Long>(this)));
        }
    }

    /**
     * Shows the lock screen while the vehicle moves at the threshold speed or faster, and takes it
     * down once the vehicle has stood still for three seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VbusDataEvent event) {
        VbusData vbusData = event.getVbusData();
        Double speed = vbusData != null ? vbusData.getSpeed() : null;
        if (speed == null || getUserSession() == null || getUserPrefs().isEldMandate()) {
            return;
        }
        if (speed >= lockScreenSpeedThreshold) {
            if (stationaryTimer != null) {
                stationaryTimer.dispose();
                stationaryTimer = null;
            }
            toggleLockScreen(true);
        } else if (lockScreenShown && stationaryTimer == null) {
            stationaryTimer = Observable.timer(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new StationaryTimerConsumer<Long>(this));
        }
    }

    /**
     * Shows the lock screen in the driver's chosen style, or closes it. Screens that must never
     * be locked override this with an empty body.
     */
    protected void toggleLockScreen(boolean show) {
        if (show == lockScreenShown) {
            return;
        }
        lockScreenShown = show;
        if (show) {
            if (getUserPrefs().getLockScreenStyle() == LockScreenStyle.CLOCKS) {
                TollRoadPrefsDialog.Companion.newInstance(true).show(getSupportFragmentManager(), TollRoadPrefsDialog.TAG_LOCKED_TIME_REMAINING_CLOCKS_DIALOG);
            } else {
                startActivity(new Intent(this, LockScreenWarningActivity.class));
            }
        } else {
            stationaryTimer = null;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_lock_screen"));
        }
    }

    /**
     * Reads the lock screen speed from the account, given in the driver's distance unit.
     */
    void updateLockScreenSpeedThreshold() {
        if (getUserSession() == null) {
            return;
        }
        lockScreenSpeedThreshold = VehicleBusHelper.Companion.toKilometers(getAcctPropUtils().getVbusSpeedThresholdAobrd(), getUserPrefs().getOdometerUnits());
    }

    /**
     * Re-applies the day/night mode, which recreates the screen when the time of day has changed
     * it.
     */
    void checkAndUpdateDayNightTheme() {
        getDelegate().applyDayNight();
    }

    /**
     * Logs the driver out when the server has deactivated or deleted the user.
     */
    void checkUserIsActive() {
        User user = getAppComponent().getUserProvider().findByServerId(getUserPrefs().getLastSyncId());
        if (user != null && user.isInactive()) {
            ArrayList<android.accounts.Account> accounts = new ArrayList<>();
            accounts.add(getUserSession().getAccount());
            getAppState().launchSplashAfterLogout(accounts, false);
            finish();
        }
    }

    boolean hasPendingRequests() {
        return hasPendingRequests;
    }

    void toggleEditSuggestionsMenuIndicator() {
        invalidateOptionsMenu();
    }

    /**
     * Shows the bar that tells the driver personal conveyance or yard moves is on.
     */
    void togglePersonalUseYardMovesBar() {
        boolean personalUse = getUserPrefs().isPersonalUseOn();
        boolean yardMove = getUserPrefs().isYardMoveOn();
        if (yardMoveBar == null) {
            if (!personalUse && !yardMove) {
                return;
            }
            yardMoveBar = new YardMoveNotificationBar((ViewGroup) findViewById(android.R.id.content));
        }
        if (personalUse || yardMove) {
            yardMoveBar.show(personalUse);
        } else {
            yardMoveBar.hide();
        }
    }

    /**
     * Shows the driver the selected vehicle's malfunctions, or its diagnostics.
     */
    void showMalfsOrDiagsDialog(boolean isMalfunction) {
        Long assetId = getAppState().getSelectedAssetId();
        Intent intent = new Intent(this, MalfunctionListActivity.class);
        intent.putExtra(MalfunctionListActivity.getVehicleAssetIdExtra(), assetId != null ? assetId : -1L);
        intent.putExtra(MalfunctionListActivity.getIsMalfunctionExtra(), isMalfunction);
        startActivity(intent);
    }

    void stopAnimatedUnreadDiagMenuItem() {
        if (menuDiagnosticIndicator != null) {
            Drawable icon = menuDiagnosticIndicator.getIcon();
            if (icon instanceof AnimationDrawable) {
                ((AnimationDrawable) icon).stop();
            }
        }
    }

    /**
     * Notifies the driver of malfunctions and diagnostics of the selected vehicle that are not
     * cleared yet.
     */
    private void checkUnclearedMalfunctions() {
        Long assetId = getAppState().getSelectedAssetId();
        if (assetId == null) {
            return;
        }
        EldMalfunctionDao dao = getAppComponent().getEldMalfunctionDbHelper();
        long userId = getUserPrefs().getLastSyncId();
        disposables.add(Observable.fromCallable(() -> dao.hasActiveMalfunction(assetId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new MalfunctionMenuVisibilityConsumer<Boolean>(this))
                .subscribe(new UnclearedMalfunctionConsumer<Boolean>(this, assetId)));
        disposables.add(Observable.fromCallable(() -> dao.hasDiagnosticEvent(userId, assetId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new DiagnosticMenuVisibilityConsumer<Boolean>(this))
                .subscribe(new UnclearedDiagnosticsConsumer<Boolean>(this, assetId)));
    }
}
