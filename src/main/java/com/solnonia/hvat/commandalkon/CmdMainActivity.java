/*
 * Shows the driver's current work order address and, from the stored Command Alkon state, enables
 * either the water-added or the left-over-concrete button, each opening its own dialog. The state
 * lives in CommandAlkonPrefs; a preference listener re-reads it, and on the IYD state drops a
 * completed order and loads the next incomplete one. While the activity is resumed, three helper
 * objects call back into it: MessageReceiver shows pushed messages through showMessageIfNeeded,
 * WorkOrderObserver reloads or clears the work order on table changes, and WorkOrderSyncReceiver
 * refreshes after a work-order sync. The workOrder and workOrderStore fields are package-private
 * because WorkOrderObserver reads and clears them directly.
 */
package com.solnonia.hvat.commandalkon;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.dialogs.AlertDialogFragment;
import app.request.ServerRequestType;

import com.solnonia.hvat.commandalkon.dialogs.CommandAlkonMessageDialog;
import com.solnonia.hvat.commandalkon.dialogs.LeftOverConcreteDialog;
import com.solnonia.hvat.commandalkon.dialogs.WaterAddedDialog;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPrefs;
import com.solnonia.hvat.commandalkon.state.CmdState;
import com.solnonia.hvat.workorder.WorkOrderTimeTracker;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class CmdMainActivity
        extends VtActivity
        implements AlertDialogFragment.Listener, View.OnClickListener,
                   SharedPreferences.OnSharedPreferenceChangeListener {

    private Button debugStateButton;
    private TextView addressView;
    private Button waterAddedButton;
    private Button leftOverConcreteButton;
    /**
     * Starts as OSV only until refreshUi or a state preference change reads the stored state.
     */
    private CmdState currentState = CmdState.OSV;
    WorkOrder workOrder;
    WorkOrderProvider workOrderStore;
    private WorkOrderTimeTracker workOrderLoader;
    /**
     * All three are built with this activity; onResume registers them and onPause unregisters
     * them, so their callbacks arrive only while the activity is in the foreground.
     */
    private BroadcastReceiver syncReceiver = new WorkOrderSyncReceiver(this);
    private ContentObserver workOrderObserver = new WorkOrderObserver(this, new Handler());
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);
    private CommandAlkonPrefs stateManager;
    private SharedPreferences prefs;
    private SyncRequestManager syncManager;
    /**
     * Null until onCreateOptionsMenu runs; showRefreshing and hideRefreshing skip the spinner
     * while it is null.
     */
    private Menu menu;

    public CmdMainActivity() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.cmd_main_activity);

        addressView = (TextView) findViewById(IdRes.addressTv);

        ((Button) findViewById(IdRes.customMessageBtn)).setOnClickListener(this);

        (waterAddedButton = (Button) findViewById(IdRes.waterAddedBtn)).setOnClickListener(this);
        (leftOverConcreteButton = (Button) findViewById(IdRes.leftOverConcreteBtn)).setOnClickListener(this);

        (debugStateButton = (Button) findViewById(IdRes.debugCmdAlkonStateChangeBtn)).setOnClickListener(this);
        // Sets the starting visibility; onSharedPreferenceChanged updates it when the debug
        // preference key changes.
        debugStateButton.setVisibility(getUserPrefs().isDebugEnabled() ? View.VISIBLE : View.GONE);

        workOrderStore = getAppComponent().getWorkOrderProvider();
        workOrderLoader = getAppComponent().getWorkOrderTimeTracker();
        stateManager = CommandAlkonPrefs.getInstance(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        syncManager = getAppComponent().getSyncRequestManager();

        // When the sync finishes, WorkOrderSyncReceiver calls refreshUi, which hides the spinner
        // once no work-order request is pending.
        syncManager.requestWorkOrder(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
        // One listener is registered on both stores because onSharedPreferenceChanged dispatches
        // on the key alone, not on which store changed.
        stateManager.getPrefs().registerOnSharedPreferenceChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // A launching intent can already carry a message, for example when opened from a
        // notification.
        showMessageIfNeeded(getIntent());
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Matches the registrations made in onCreate, so listeners do not outlive the activity.
        stateManager.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives the new intent here, so a message in it is shown as well.
        showMessageIfNeeded(intent);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.menu_refresh) {
            syncManager.requestWorkOrder(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
            // Shown at once; the next refreshUi hides it when isWorkOrderPending reports false.
            showRefreshing();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onConfirm(DialogFragment dialog) {
        // Expects the dialog arguments to hold, under ARG_EXTRAS, the copy of the intent extras
        // that showMessageIfNeeded passed in, so msgId is that intent's msgId extra and may be
        // null.
        String msgId = dialog.getArguments().getBundle("ARG_EXTRAS").getString("msgId");
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel("cmdMsg", 1);
        acknowledgeMessage(msgId);
    }

    @Override public void onDismissed(DialogFragment dialog) {
    }

    @Override protected void onPause() {
        super.onPause();
        // Reverses each registration made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        getContentResolver().unregisterContentObserver(workOrderObserver);
    }

    @Override protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("com.solnonia.hvat.gcm.LOCAL_CGM_MESSAGE_BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);

        IntentFilter syncFilter = new IntentFilter("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);

        // The tracker is asked first; loadWorkOrder only falls back to the first incomplete order
        // when the tracker returns none.
        workOrder = workOrderLoader.getWorkOrderForUser(getUserPrefs());
        if (workOrder == null) {
            loadWorkOrder();
        }

        // With notifyForDescendants false, notifications posted on child URIs of the table, such
        // as a single row, are not delivered.
        getContentResolver().registerContentObserver(VtContract.WorkorderTable.accessor.getUri(),
                false, workOrderObserver);

        // Runs after workOrder is settled so the address matches the order just loaded.
        refreshUi();
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (getString(StringRes.key_prefs_current_commandalkon_state).equals(key)) {
            currentState = stateManager.getState();

            // Clear a completed work order and load the next one (if any)
            if (currentState == CmdState.IYD) {
                // hasActiveOrder is true only when the held order is stored as completed; clearing
                // it is needed because loadWorkOrder returns early while an order is held.
                if (hasActiveOrder()) {
                    workOrder = null;
                }

                loadWorkOrder();
            }

            refreshUi();
        } else if (getString(StringRes.preference_debug_command_alkon_key).equals(key)) {
            debugStateButton.setVisibility(getUserPrefs().isDebugEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    @Override public void onClick(View view) {
        if (view.getId() == IdRes.customMessageBtn) {
            CommandAlkonMessageDialog.Companion.create().show(getSupportFragmentManager(), null);
        } else if (view.getId() == IdRes.leftOverConcreteBtn) {
            LeftOverConcreteDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (view.getId() == IdRes.waterAddedBtn) {
            WaterAddedDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (view.getId() == IdRes.debugCmdAlkonStateChangeBtn) {
            Intent intent = new Intent(this, CmdStateTestActivity.class);
            // SINGLE_TOP reuses the test screen if it is already on top instead of stacking
            // another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    final void refreshUi() {
        if (syncManager.isWorkOrderPending(getUserSession())) {
            showRefreshing();
        } else {
            hideRefreshing();
        }

        // Re-read here so the button states match the store even when no preference change was
        // delivered.
        currentState = stateManager.getState();

        if (workOrder != null) {
            // The job site is looked up by the order's site id each time the UI refreshes, so
            // address edits show on the next refresh.
            JobSite site = getAppComponent().getJobSiteProvider().findById(workOrder.getJobSiteId());
            String address = site.getFullAddress();

            if (TextUtils.isEmpty(address)) {
                // With an empty full address and a site at 45.5, -73.6, the view shows "(45.5,
                // -73.6)".
                address = "(" + site.getLatitude() + ", " + site.getLongitude() + ")";
            }

            addressView.setText(address);
        } else {
            addressView.setText("");
        }

        // Water added is enabled only for LDS, TJB and AJB, and left-over concrete only from POU
        // through OSV; DLI and ISV disable both, and any state not listed keeps the previous
        // settings.
        switch (currentState) {
            case DLI:
            case ISV:
                waterAddedButton.setEnabled(false);
                leftOverConcreteButton.setEnabled(false);
                break;
            case LDS:
            case TJB:
            case AJB:
                waterAddedButton.setEnabled(true);
                leftOverConcreteButton.setEnabled(false);
                break;
            case POU:
            case WSH:
            case TPL:
            case IYD:
            case OSV:
                waterAddedButton.setEnabled(false);
                leftOverConcreteButton.setEnabled(true);
                break;
        }
    }

    final void showMessageIfNeeded(Intent intent) {
        // Returns unless the intent carries message text that has not been marked handled.
        if (intent.getStringExtra("msgText") == null || intent.getBooleanExtra("messageHandled",
                false)) {
            return;
        }

        Bundle extras = intent.getExtras();
        // Falls back to an empty bundle so the copy and the lookup below work on any intent.
        extras = extras == null ? new Bundle() : extras;

        final String messageDialogTag = "messageDialogTag";

        // Only one message dialog is shown at a time; while one carries this tag, a newer message
        // is not shown.
        if (getSupportFragmentManager().findFragmentByTag(messageDialogTag) == null) {
            String msgText = extras.getString("msgText", "");
            AlertDialogFragment messageDialog = AlertDialogFragment.Companion.newInstance(
                    getString(StringRes.new_message), msgText, getString(StringRes.ok),
                    new Bundle(extras));

            messageDialog.show(getSupportFragmentManager(), messageDialogTag);
        }
    }

    private void acknowledgeMessage(String msgId) {
        // Marks the activity's intent so that later calls to showMessageIfNeeded with it do not
        // show the same message again.
        getIntent().putExtra("messageHandled", true);
        Map<String, String> params = new HashMap();
        params.put("driverAck", msgId != null ? msgId : "");
        params.put("cfStatus", stateManager.getState().name());
    }

    /**
     * Does nothing while a work order is held. Otherwise it takes the first order from
     * findIncompleteByUserId for this user, stamps its start and lets the current state check for a
     * change.
     */
    final void loadWorkOrder() {
        if (workOrder != null) {
            return;
        }

        List<WorkOrder> incompleteWorkOrders = workOrderStore.findIncompleteByUserId(getUserServerId());

        if (!incompleteWorkOrders.isEmpty()) {
            // The first element is used, in the order findIncompleteByUserId returns.
            workOrder = incompleteWorkOrders.get(0);
            stampWorkOrderStart();

            currentState.detectStateChange(getUserSession());
        }
    }

    private void stampWorkOrderStart() {
        // A start time of zero milliseconds means the order has not been started; it is stamped
        // once and saved through update2.
        if (workOrder.getActualStartTime().getMillis() == 0) {
            workOrder.setActualStartTime(DateTime.now());
            workOrderStore.update2(workOrder);
        }
    }

    private boolean hasActiveOrder() {
        // True only when an order is held and its stored copy is completed.
        return workOrder != null && workOrderStore.findById(workOrder.getId()).isCompleted();
    }

    private void showRefreshing() {
        MenuItem pendingItem = null;

        if (menu != null) {
            pendingItem = menu.findItem(IdRes.menu_refresh);
        }

        if (pendingItem != null) {
            // Replaces the refresh icon with a progress view; hideRefreshing passes null to
            // restore the icon.
            pendingItem.setActionView(LayoutRes.actionbar_indeterminate_progress);
        }
    }

    private void hideRefreshing() {
        MenuItem pendingItem = null;

        if (menu != null) {
            pendingItem = menu.findItem(IdRes.menu_refresh);
        }

        if (pendingItem != null) {
            pendingItem.setActionView(null);
        }
    }
}
