package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ErrorDialogFragment;
import app.driverlog.DriverLogAdapter;

import com.solnonia.drivertraq.viewlog.ViewLogActivity;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.EditReason;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.signature.SignatureActivity;

import com.solnonia.vtlib.activities.SendEmailActivityDialog;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;
import start.StartApp;

/** Daily-log jobs, started from the log cards of the home screen's right drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, StartApp.HostSyncManager.class, HostPdfDocument.class})
public class DailyLogJobTest {

    private StubServer server;
    private AppFlow flow;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        server = AppFlow.startServer();
        AppFlow.noClickYet();
        flow = LoginJobTest.loginToHome("driver1@demo", "driver1pass");
    }

    @After
    public void stopServer() throws Exception {
        // The syncs the test set off finish before the server goes: one left running would hold the next test's syncs.
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        server.stop();
        PartnerSession.reset();
    }

    /** The card of the day so many days back, in the right drawer opened as the driver swipes it in. */
    private View card(int daysBack) throws Exception {
        return card(flow, daysBack);
    }

    static View card(AppFlow flow, int daysBack) throws Exception {
        FragmentActivity home = (FragmentActivity) flow.top();
        ((DrawerLayout) flow.find("drawer_layout")).openDrawer(GravityCompat.END);
        flow.idle();
        Fragment logs = home.getSupportFragmentManager().findFragmentByTag("DriverLogCardFragment");
        RecyclerView list = logs.requireView().findViewById(EldConnectionJobTest.id("recyclerView"));
        flow.runUntil(() -> list.findViewHolderForAdapterPosition(daysBack) != null, 10_000);
        return list.findViewHolderForAdapterPosition(daysBack).itemView;
    }

    /** Picks the ELD truck as the drawer's "switch truck" item does. */
    static void selectTruck(AppFlow flow) throws Exception {
        FragmentActivity home = (FragmentActivity) flow.top();
        com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog.Companion.newInstance(true, null, true,
                com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog.DialogAction.SWITCH, null, -1L)
                .show(home.getSupportFragmentManager(), "switchTruckDialogFragment");
        flow.idle();
        android.app.Dialog dialog = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("switchTruckDialogFragment")).getDialog();
        ((android.widget.EditText) dialog.findViewById(EldConnectionJobTest.id("vehicleNameACT"))).setText("Truck 101");
        dialog.findViewById(EldConnectionJobTest.id("changeVehicleSaveBtn")).performClick();
        flow.runUntil(() -> VtApplication.Companion.getInstance().getAppComponent().getApplicationState().getCurrentAsset() != null, 20_000);
    }

    /** Certify on yesterday's card, agree, sign: the app generates the day's PDF and certifies with it. */
    static LocalDate certifyYesterday(AppFlow flow, StubServer server) throws Exception {
        selectTruck(flow);
        // The driver certifies once the syncs of log-in and truck have put every day on the server: a daily changed
        // while its sync runs is overwritten by the server's copy, or left unpushed (left alone in the app). Idle alone
        // can hold before the log-in's push of the days has started.
        flow.runUntil(() -> StartApp.HostSyncManager.idle() && dailiesNotOnServer() == 0, 60_000);
        View row = card(flow, 1);
        // The day certified is the card's (a day counted back from the clock later could be another one past midnight).
        LocalDate day = DriverLogAdapter.DriverLogViewHolder.getDriverLog(
                (DriverLogAdapter.DriverLogViewHolder) ((RecyclerView) row.getParent()).getChildViewHolder(row)).getLogDate();
        row.findViewById(EldConnectionJobTest.id("driverLogExpandIb")).performClick();
        flow.idle();
        row.findViewById(EldConnectionJobTest.id("driverLogCertifyBtn")).performClick();
        flow.runUntil(() -> certifyDialog(flow) != null, 20_000);
        DialogFragment dialog = certifyDialog(flow);
        assertNotNull("certify dialog", dialog);
        dialog.getDialog().findViewById(EldConnectionJobTest.id("okBtn")).performClick();
        flow.runUntil(() -> flow.top() instanceof SignatureActivity, 20_000);
        sign(flow.find("signaturePad"));
        flow.find("btnSaveSignature").performClick();
        flow.runUntil(() -> certifiedOnServer(server, day), 60_000);
        return day;
    }

    private static int dailiesNotOnServer() {
        try (Cursor c = VtApplication.Companion.getInstance().getContentResolver().query(VtContract.DriverDailyTable.getDriverDailyUri(),
                null, "server_id IS NULL OR server_id=0", null, null)) {
            return c.getCount();
        }
    }

    /** The dialog of the log cards' certify fragment, once the app has added both. */
    static DialogFragment certifyDialog(AppFlow flow) {
        Fragment certify = ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag("MeltaZaFragment");
        return certify == null ? null : (DialogFragment) certify.getChildFragmentManager().findFragmentByTag("MeltaZaDialog");
    }

    @Test
    public void certifyDay() throws Exception {
        LocalDate day = certifyYesterday(flow, server);
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), null,
                "event_type=?", new String[]{"Certify"}, null)) {
            assertEquals("one Certify event", 1, c.getCount());
        }
        try (Cursor c = app.getContentResolver().query(VtContract.DriverDailyTable.getDriverDailyUri(), new String[]{"certified"},
                "log_date=?", new String[]{day.toString()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("daily locked", 1, c.getInt(0));
        }
    }

    /**
     * "Select all" finds no certified log at first; once a day is certified it picks that day alone, shown as certified
     * on its card, and the log is emailed: the server stand-in sends its PDF to the address typed.
     */
    @Test
    public void emailCertifiedLog() throws Exception {
        card(0);
        flow.find("checkAllCertifiedLogsBT").performClick();
        flow.idle();
        DialogFragment none = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager().findFragmentByTag("NoSelectedLogs");
        assertNotNull("no certified logs to select", none);
        none.dismiss();
        LocalDate day = certifyYesterday(flow, server);
        int sent = server.store().outbox().size();
        card(1);
        flow.find("checkAllCertifiedLogsBT").performClick();
        flow.idle();
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("SelectAllCertifiedLogs");
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        flow.idle();
        assertEquals("Accept", ((TextView) card(1).findViewById(id("driverLogStatusTv"))).getText().toString());
        assertEquals("1", ((TextView) flow.find("selectedLogTV")).getText().toString());
        flow.find("multipleLogEmailBTN").performClick();
        flow.runUntil(() -> flow.top() instanceof SendEmailActivityDialog, 30_000);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(id("emailAddressET"))).setText("safety@example.com");
        dialog.findViewById(id("okBtn")).performClick();
        flow.runUntil(() -> server.store().outbox().size() > sent, 30_000);
        com.google.gson.JsonObject mail = server.store().outbox().get(sent);
        assertEquals("safety@example.com", mail.get("to").getAsString());
        assertTrue(mail.toString(), mail.get("fields").toString().contains(day.toString()));
        assertEquals(1, mail.getAsJsonArray("attachments").size());
    }

    /** Certify on a certified day's card offers to uncertify it: the daily is open again, here and on the server, which drops its PDF. */
    @Test
    public void uncertifyDay() throws Exception {
        LocalDate day = certifyYesterday(flow, server);
        flow.runUntil(() -> dailyCertifiedOnServer(day), 30_000);
        // As for certify: the driver uncertifies once the certify's syncs are done (a daily changed while its sync runs
        // is overwritten by the server's copy).
        flow.runUntil(StartApp.HostSyncManager::idle, 60_000);
        card(1).findViewById(id("driverLogCertifyBtn")).performClick();
        flow.idle();
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("ConfirmUncertifyDialog");
        assertNotNull("uncertify dialog", confirm);
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        flow.runUntil(() -> !dailyCertifiedOnServer(day), 60_000);
        // The sync that sends the open daily asks the server to drop the day's certified log.
        flow.runUntil(() -> !certifiedOnServer(server, day), 30_000);
        try (Cursor c = app.getContentResolver().query(VtContract.DriverDailyTable.getDriverDailyUri(), new String[]{"certified"},
                "log_date=?", new String[]{day.toString()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("daily open", 0, c.getInt(0));
        }
    }

    /**
     * The driver of an ELD truck edits a record of today's log in the day view, giving another location: with no reason
     * chosen the edit is refused; with a reason of his own the record stays as an inactive row (the edit trail) and a
     * new active row holds the edit and its reason.
     */
    @Test
    public void editEvent() throws Exception {
        flow.runUntil(() -> flow.shown("dutyStatusLL"), 60_000);
        selectTruck(flow);
        click(flow.find("dutyStatusLL"));
        DialogFragment duty = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("DutyStatusChangeDialog");
        click(duty.getDialog().findViewById(id("onDutyEventCv")));
        ((EditText) duty.getDialog().findViewById(id("locationET"))).setText("Springfield yard");
        click(duty.getDialog().findViewById(id("changeStatusSaveBtn")));
        flow.runUntil(() -> historyRows("Springfield yard", "Active") == 1, 30_000);
        // The day's push ends before the edit: a sync still running writes the server's answer back over the edited row.
        flow.runUntil(() -> StartApp.HostSyncManager.idle() && rows("location=? AND rest_state=?", "Springfield yard", "DIRTY") == 0, 60_000);

        card(0).findViewById(id("driverLogViewBtn")).performClick();
        flow.runUntil(() -> flow.top() instanceof ViewLogActivity && flow.shown("viewLogRecordList"), 20_000);
        ExpandableListView records = (ExpandableListView) flow.find("viewLogRecordList");
        int row = -1;
        for (int i = 0; i < records.getExpandableListAdapter().getGroupCount(); i++) {
            IDriverHistory h = (IDriverHistory) records.getExpandableListAdapter().getGroup(i);
            row = h.getEventType() == EventType.OnDuty && "Springfield yard".equals(h.getLocation()) ? i : row;
        }
        assertTrue("the day's records show the on-duty row", row >= 0);
        click(records.getExpandableListAdapter().getChildView(row, 0, true, null, records).findViewById(id("viewLogRecordEditBtn")));
        assertTrue("edit panel", flow.shown("viewLogEditLL"));
        ((EditText) flow.find("viewLogEditLocationEt")).setText("Shelbyville depot");
        flow.find("editHistorySaveBtn").performClick();
        flow.runUntil(() -> errorShown() != null, 10_000);
        assertEquals("nothing saved", 0, historyRows("Shelbyville depot", "Active"));
        errorShown().dismiss();
        Spinner reasons = (Spinner) flow.find("viewLogEditReasonSp");
        reasons.setSelection(reasons.getCount() - 1); // "Other reason" asks for the driver's own words
        flow.idle();
        DialogFragment note = (DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("EditReasonDialog");
        ((EditText) note.getDialog().findViewById(id("editReasonEt"))).setText("Wrong yard entered");
        note.getDialog().findViewById(id("editReasonOkBtn")).performClick();
        flow.idle();
        flow.find("editHistorySaveBtn").performClick();
        flow.runUntil(() -> historyRows("Shelbyville depot", "Active") == 1, 30_000);

        assertEquals("the edited record stays, inactive", 1, historyRows("Springfield yard", "InactiveChanged"));
        assertEquals(0, historyRows("Springfield yard", "Active"));
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{"edit_reason_code", "event_type"},
                "location=? AND record_status=?", new String[]{"Shelbyville depot", "Active"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Wrong yard entered", c.getString(0));
            assertEquals(EventType.OnDuty.name(), c.getString(1));
        }
        // Once synced, each version is a record of its own on the server, and the phone's rows carry their ids.
        String[] both = {"Springfield yard", "Shelbyville depot"};
        flow.runUntil(() -> StartApp.HostSyncManager.idle() && rows("location IN (?, ?) AND rest_state=?", both[0], both[1], "DIRTY") == 0, 60_000);
        java.util.Set<Long> ids = new java.util.HashSet<>();
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{"server_id", "location", "record_status"},
                "location IN (?, ?)", both, null)) {
            while (c.moveToNext()) {
                assertEquals(c.getString(1) + " " + c.getString(2), onServer(c.getLong(0)));
                ids.add(c.getLong(0));
            }
        }
        assertEquals("two versions, two ids", 2, ids.size());
    }

    /**
     * On a past day the driver adds an event from the day view: the account's edit reasons are offered, and the one
     * picked is kept with the new record.
     */
    @Test
    public void createEventOnPastDay() throws Exception {
        selectTruck(flow);
        card(1).findViewById(id("driverLogViewBtn")).performClick();
        flow.runUntil(() -> flow.top() instanceof ViewLogActivity && flow.shown("fabCreateDutyButton"), 20_000);
        click(flow.find("fabCreateDutyButton"));
        android.app.Dialog create = ((DialogFragment) ((FragmentActivity) flow.top()).getSupportFragmentManager()
                .findFragmentByTag("HistoryChangeDialog")).getDialog();
        ((EditText) create.findViewById(id("locationET"))).setText("Capital City yard");
        Spinner reasons = create.findViewById(id("history_change_reasonSP"));
        int pick = -1;
        for (int i = 0; i < reasons.getCount(); i++) {
            pick = "Missed duty status change".equals(((EditReason) reasons.getItemAtPosition(i)).getReason()) ? i : pick;
        }
        assertTrue("the account's edit reasons are offered", pick > 0);
        reasons.setSelection(pick);
        flow.idle();
        click(create.findViewById(id("PositiveBtn")));
        flow.runUntil(() -> historyRows("Capital City yard", "Active") == 1, 30_000);
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), new String[]{"edit_reason_code"},
                "location=? AND record_status=?", new String[]{"Capital City yard", "Active"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Missed duty status change", c.getString(0));
        }
    }

    private DialogFragment errorShown() {
        for (Fragment f : ((FragmentActivity) flow.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ErrorDialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    /** Clicks as a driver does: not within the half second the app's click debouncer drops. */
    private void click(View view) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        view.performClick();
        flow.idle();
    }

    private int historyRows(String location, String status) {
        return rows("location=? AND record_status=?", location, status);
    }

    private int rows(String selection, String... args) {
        try (Cursor c = app.getContentResolver().query(VtContract.DriverHistoryTable.getUri(), null, selection, args, null)) {
            return c.getCount();
        }
    }

    /** The server's record of that id, as "location recordStatus". */
    private String onServer(long id) {
        for (com.google.gson.JsonObject o : server.store().records("driver-history")) {
            if (o.get("id").getAsLong() == id) return o.get("location").getAsString() + " " + o.get("recordStatus").getAsString();
        }
        return null;
    }

    private boolean dailyCertifiedOnServer(LocalDate day) {
        for (com.google.gson.JsonObject o : server.store().records("driver-daily")) {
            if (day.toString().equals(o.get("logDate").getAsString())) return o.has("certified") && o.get("certified").getAsBoolean();
        }
        return false;
    }

    private static boolean certifiedOnServer(StubServer server, LocalDate day) {
        for (com.google.gson.JsonObject o : server.store().records("certified-logs")) {
            if (day.toString().equals(o.get("logDate").getAsString())) return true;
        }
        return false;
    }

    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 20, 0));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
